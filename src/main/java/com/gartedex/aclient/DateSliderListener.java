/*
 * Receives a date picked in a DateSlider and stores it on the refund item as yyyy-MM-dd HH:mm
 * text. It then marks the item changed and calls its release.
 */
package com.gartedex.aclient;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

class DateSliderListener implements DateSlider.OnDateSetListener {
	final RefundItem filterScreen;
	
	DateSliderListener(RefundItem screen) {
		filterScreen = screen;
	}
	
	public void onDateSet(DateSlider view, Calendar selectedDate) {
		filterScreen.recordDate = AppUtils.formatDate(selectedDate, "yyyy-MM-dd HH:mm");
		filterScreen.changed = true;
		filterScreen.release();
	}
}
