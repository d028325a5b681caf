package com.gartedex.aclient;

import android.content.DialogInterface;

/**
 * "Отмена" of the question shown when the product has no pictures: closes the screen.
 */
class NoImagesCancelButtonListener implements DialogInterface.OnClickListener {
	final ProductImageActivity activity;

	NoImagesCancelButtonListener(ProductImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
