package com.gartedex.aclient.documents.request;

import android.view.View;

/**
 * The product card's the rest (наличие) button: opens its input dialog.
 */
class ChangeRestClickListener implements View.OnClickListener {
	final ProductItemActivity activity;

	ChangeRestClickListener(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ProductItemActivity.showRestDialog(activity);
	}
}
