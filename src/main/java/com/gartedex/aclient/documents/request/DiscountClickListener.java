package com.gartedex.aclient.documents.request;

import android.view.View;

/**
 * The product card's the discount field: opens its input dialog.
 */
class DiscountClickListener implements View.OnClickListener {
	final ProductItemActivity activity;

	DiscountClickListener(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ProductItemActivity.showDiscountDialog(activity);
	}
}
