/*
 * Opens the serials screen's new serial dialog when the view this listener is attached to is
 * clicked.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SerialsActionClickListener implements View.OnClickListener {
	
	final SerialsSupplyActivity activity;

	SerialsActionClickListener(SerialsSupplyActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.showNewSerialDialog();
	}
}
