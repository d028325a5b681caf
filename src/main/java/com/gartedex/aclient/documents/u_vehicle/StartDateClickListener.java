/*
 * Opens a date-time picker for the vehicle item's date, choosing the older dialog or the slider by
 * the activity's flag; both pickers write back through listeners that hold this object.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

import com.external.CustomClasses.DateTimeDialog;
import com.gartedex.aclient.R;

import java.util.Calendar;

class StartDateClickListener implements View.OnClickListener {
	final VehicleItemActivity activity;
	
	StartDateClickListener(VehicleItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if(activity.useOldDatePicker) {
	        new DateTimeDialog(v.getContext(), new TimeSetListener(this), activity.date, 3)
	        	.show();
		} else {
			// The slider starts at the activity's date, allows nothing earlier than now and has no
			// upper bound.
			DateTimeSliderDialog dialog = new DateTimeSliderDialog(this, v.getContext(), R.layout.dateandtimeslider, new DateSetListener(this),
					activity.date, Calendar.getInstance(), null, 5);
	        dialog.show();
		}
    }
}
