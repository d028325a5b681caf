/*
 * Receives the date chosen in the slider dialog, stores that Calendar as the owning click
 * listener's activity date, then refreshes the activity's views.
 */
package com.gartedex.aclient.documents.u_vehicle;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

class DateSetListener implements DateSlider.OnDateSetListener {
	final StartDateClickListener owner;
	
	DateSetListener(StartDateClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onDateSet(DateSlider view, Calendar date) {
	    owner.activity.date = date;
	    owner.activity.updateViews();
	}
}
