/*
 * Sends a click on the bound view to the product list activity's onBackPressed, so it acts like
 * the back key.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductBackClickListener implements View.OnClickListener {
	
	final ProductListActivity activity;
	
	ProductBackClickListener(ProductListActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
