/*
 * Handles a date chosen in a DateTimeDialog in the same way as a DateSlider pick. The date goes
 * onto the bound button as dd.MM.yyyy text, then the motivation report activity reloads with true.
 * The time part of the Calendar is not shown.
 */
package com.gartedex.aclient.reports;

import android.widget.Button;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

final class MotivationDateSliderListener implements DateTimeSetListener {
	final MotivationReportActivity activity;
	final Button dateButton;

	MotivationDateSliderListener(MotivationReportActivity activity, Button button) {
		this.activity = activity;
		this.dateButton = button;
	}

	@Override
	public void onDateTimeSet(DateTimeDialog dateSlider, Calendar date) {
		String dateText = AppUtils.formatDate(date, "dd.MM.yyyy");
		dateButton.setText(dateText);
		activity.reload(true);
	}
}
