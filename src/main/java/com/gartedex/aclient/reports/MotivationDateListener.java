/*
 * Receives the date picked in a DateSlider and writes it as dd.MM.yyyy text on the button given to
 * the constructor. It then calls reload(true) on the motivation report activity.
 */
package com.gartedex.aclient.reports;

import android.widget.Button;

import com.external.DateSlider.DateSlider;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

final class MotivationDateListener implements DateSlider.OnDateSetListener {
	final MotivationReportActivity activity;
	final Button dateButton;

	MotivationDateListener(MotivationReportActivity activity, Button button) {
		this.activity = activity;
		this.dateButton = button;
	}

	@Override
	public void onDateSet(DateSlider dateSlider, Calendar date) {
		String dateText = AppUtils.formatDate(date, "dd.MM.yyyy");
		dateButton.setText(dateText);
		activity.reload(true);
	}
}
