/*
 * Sends the product list's back button click to SupplyListActivity.onBackPressed, which sets the
 * result and starts the save task.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class ListBackClickListener implements View.OnClickListener {

	final SupplyListActivity activity;
	
	ListBackClickListener(SupplyListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
