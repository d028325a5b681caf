package com.gartedex.aclient;

import android.content.DialogInterface;

/**
 * "Да" of the delete question: removes the shown picture. A stored one is only marked, so the
 * screen now has changes to save on leaving.
 */
class DeleteImageDialogListener implements DialogInterface.OnClickListener {
	final ProductImageActivity activity;

	DeleteImageDialogListener(ProductImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.hasChanges = true;
		ProductImageActivity.removeCurrentImage(activity);
	}
}
