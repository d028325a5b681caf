/*
 * Writes a date picked in a DateSlider into a button's label, formatted as two-digit day,
 * two-digit month and four-digit year, separated by dots.
 */
package com.gartedex.aclient;

import android.widget.Button;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

class ButtonDateListener implements DateSlider.OnDateSetListener {

	final Button button;

	ButtonDateListener(Button button) {
		this.button = button;
	}

	@Override
	public void onDateSet(DateSlider slider, Calendar dateAndTime) {
		String date = AppUtils.formatDate(dateAndTime, "dd.MM.yyyy");
		button.setText(date);
	}

}
