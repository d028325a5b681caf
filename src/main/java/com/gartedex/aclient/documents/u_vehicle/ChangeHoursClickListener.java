/*
 * Click handler that asks the vehicle item activity to show its hours dialog; it changes no state
 * itself.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class ChangeHoursClickListener implements View.OnClickListener {
	final VehicleItemActivity activity;
	
	ChangeHoursClickListener(VehicleItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showHoursDialog();
	}
	
}
