package com.gartedex.aclient;

import android.content.DialogInterface;

/**
 * "Да" of the question shown when the product has no pictures: takes the first shot.
 */
class NoImagesTakePictureListener implements DialogInterface.OnClickListener {
	final ProductImageActivity activity;

	NoImagesTakePictureListener(ProductImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProductImageActivity.takePicture(activity);
	}
}
