/*
 * Opens a date picker seeded with the date shown on the payment's date button. A setting chooses
 * between the slider and the date-time dialog, and each reports back through its own listener,
 * which reaches the activity through this object.
 */
package com.gartedex.aclient.documents.payment;

import android.view.View;

import com.external.DateSlider.DateSlider;
import com.external.DateSlider.DefaultDateSlider;
import com.external.CustomClasses.DateTimeDialog;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class DateButtonClickListener implements View.OnClickListener {

	final PaymentActivity activity;

	@Override
	public void onClick(View view) {
		String s = activity.dateButton.getText().toString();
		Calendar calendar = AppUtils.parseDate(s, null);
		// oldDatePicker3 comes from the prefOldDatePicker setting read in onCreate.
		if (!activity.oldDatePicker3) {
			DateSlider dateslider = new DefaultDateSlider(view.getContext(), new PaymentDateListener(this), calendar);
			dateslider.show();
			return;
		}
		else {
			final DateTimeDialog dateTimeDialog = new DateTimeDialog(view.getContext(), new CustomDateListener(this), calendar, 1);
			dateTimeDialog.show();
		}
	}

	DateButtonClickListener(PaymentActivity paymentactivity) {
		activity = paymentactivity;
	}
}
