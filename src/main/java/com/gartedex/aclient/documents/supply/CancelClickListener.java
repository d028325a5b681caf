/*
 * Sends the cancel button's click to SupplyItemActivity.onBackPressed, which picks the result from
 * the changed flag.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final SupplyItemActivity activity;
	
	CancelClickListener(SupplyItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
