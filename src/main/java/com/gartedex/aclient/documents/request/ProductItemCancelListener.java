/*
 * Click handler that closes the product item screen, setting result code 1001 first so the caller
 * receives it.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemCancelListener implements View.OnClickListener {
	final ProductItemActivity activity;

	ProductItemCancelListener(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(1001);
		activity.finish();
	}
}
