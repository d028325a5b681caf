/*
 * Records a tapped field as the activity's focusedField, which the three text watchers check
 * before recomputing anything.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;
import android.widget.EditText;

class FocusTrackClickListener implements View.OnClickListener {

	final SupplyItemActivity activity;
	
	FocusTrackClickListener(SupplyItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.focusedField = (EditText)v;
	}	
}
