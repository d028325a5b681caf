/*
 * Receives the date picked in the date-time dialog, shows it on the payment screen's date button
 * as dd.MM.yyyy and writes the database-format date into the payment.
 */
package com.gartedex.aclient.documents.payment;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.PaymentItem2;

import java.util.Calendar;

class CustomDateListener implements DateTimeSetListener {

	final DateButtonClickListener owner;

	@Override
	public void onDateTimeSet(DateTimeDialog dateTimeDialog, Calendar calendar) {
		String s1 = AppUtils.formatDate(calendar, "dd.MM.yyyy");
		owner.activity.dateButton.setText(s1);
		PaymentItem2 payment = owner.activity.payment;
		String s = AppUtils.formatDbDate(calendar);
		// Only a different date sets isSelected, which collectInput returns as the changed flag.
		if (!payment.paymentDate.equals(s)) {
			payment.paymentDate = s;
			payment.isSelected = true;
		}
	}

	CustomDateListener(DateButtonClickListener datebuttonclicklistener) {
		owner = datebuttonclicklistener;
	}
}
