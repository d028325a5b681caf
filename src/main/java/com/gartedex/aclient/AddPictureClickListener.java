package com.gartedex.aclient;

import android.view.View;

/**
 * The add button of the product picture screen: takes a new shot with the camera.
 */
class AddPictureClickListener implements View.OnClickListener {
	final ProductImageActivity activity;

	AddPictureClickListener(ProductImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ProductImageActivity.takePicture(activity);
	}
}
