/*
 * A long click puts forceClose=true into the activity's intent and then calls onBackPressed;
 * returning true consumes the event, so no ordinary click follows.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductLongClickBackListener implements View.OnLongClickListener {
	
	final ProductListActivity activity;
	
	ProductLongClickBackListener(ProductListActivity act) {
		this.activity = act;
	}
	
	@Override
	public boolean onLongClick(View v) {
		activity.getIntent().putExtra("forceClose", true);
		activity.onBackPressed();
		return true;
	}
}
