/*
 * Callback for the older DateTimeDialog picker. It formats the chosen Calendar as dd.MM.yyyy and
 * writes it into the button given at construction, where readForm and showDatePicker read it back.
 */
package com.gartedex.aclient.documents.encashment;

import android.widget.Button;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class ButtonDateListener implements DateTimeSetListener {
	final Button button;

	ButtonDateListener(EncashmentActivity activity, Button button) {
		this.button = button;
	}

	@Override
	public void onDateTimeSet(DateTimeDialog dateDialog, Calendar date3) {
		String date = AppUtils.formatDate(date3, "dd.MM.yyyy");
		button.setText(date);
	}
}
