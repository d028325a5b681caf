/*
 * Callback for DefaultDateSlider: writes the chosen date as dd.MM.yyyy into the button it was
 * built with, the same text format readForm compares against.
 */
package com.gartedex.aclient.documents.encashment;

import android.widget.Button;

import com.external.DateSlider.DateSlider;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class DateSetListener implements DateSlider.OnDateSetListener {
	final Button button;

	DateSetListener(EncashmentActivity activity, Button button) {
		this.button = button;
	}

	@Override
	public void onDateSet(DateSlider view, Calendar date) {
		String date_ = AppUtils.formatDate(date, "dd.MM.yyyy");
		button.setText(date_);
	}

}
