/*
 * Sends the serials screen's back button click to SerialsSupplyActivity.onBackPressed, which
 * decides what leaving the screen does.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SerialsBackClickListener implements View.OnClickListener {

	final SerialsSupplyActivity activity;
	
	SerialsBackClickListener(SerialsSupplyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
