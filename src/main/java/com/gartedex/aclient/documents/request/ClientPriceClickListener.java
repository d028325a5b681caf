package com.gartedex.aclient.documents.request;

import android.view.View;

/**
 * The product card's the customer price field: opens its input dialog.
 */
class ClientPriceClickListener implements View.OnClickListener {
	final ProductItemActivity activity;

	ClientPriceClickListener(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ProductItemActivity.showClientPriceDialog(activity);
	}
}
