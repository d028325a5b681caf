/*
 * Click handler that runs the product choice activity's onBackPressed, so the button behaves like
 * pressing back.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductChoiceBackListener implements View.OnClickListener {
	final ProductChoiceActivity activity;

	ProductChoiceBackListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
