/*
 * Click handler that opens the product item activity's price dialog through the static
 * showPriceDialog helper.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemActionListener2 implements View.OnClickListener {
	final ProductItemActivity activity;

	ProductItemActionListener2(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ProductItemActivity.showPriceDialog(activity);
	}
}
