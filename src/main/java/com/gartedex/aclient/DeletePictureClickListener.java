package com.gartedex.aclient;

import android.view.View;

/**
 * The delete button of the product picture screen: asks before removing the shown picture.
 */
class DeletePictureClickListener implements View.OnClickListener {
	final ProductImageActivity activity;

	DeletePictureClickListener(ProductImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ProductImageActivity.confirmDeleteImage(activity);
	}
}
