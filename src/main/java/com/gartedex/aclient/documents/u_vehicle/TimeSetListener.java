/*
 * Callback for the older date-time dialog: stores the picked Calendar as the activity's date
 * through the owning click listener and refreshes the views, as the slider callback does.
 */
package com.gartedex.aclient.documents.u_vehicle;

import java.util.Calendar;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;

class TimeSetListener implements DateTimeSetListener {
	final StartDateClickListener owner;
	
	TimeSetListener(StartDateClickListener owner) {
		this.owner = owner;
	}
	@Override
	public void onDateTimeSet(DateTimeDialog dialog, Calendar date) {
		owner.activity.date = date;
		owner.activity.updateViews();
	}
}
