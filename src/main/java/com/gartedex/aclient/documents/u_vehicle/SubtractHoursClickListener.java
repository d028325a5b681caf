/*
 * Lowers the activity's hours by one per click, never below zero, then redraws.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class SubtractHoursClickListener implements View.OnClickListener {
	final VehicleItemActivity activity;
	
	SubtractHoursClickListener(VehicleItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.hours>0)
			activity.hours-=1;
		// Clamps fractional leftovers: 0.5 minus 1 gives -0.5, which becomes 0.
		if(activity.hours<0)
			activity.hours=0;
		activity.updateViews();
	}
	
}
