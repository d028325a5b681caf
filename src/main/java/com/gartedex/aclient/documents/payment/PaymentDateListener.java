/*
 * Receives the date picked in the slider, shows it on the date button as dd.MM.yyyy and writes the
 * database-format date into the payment.
 */
package com.gartedex.aclient.documents.payment;

import com.external.DateSlider.DateSlider;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.PaymentItem2;

import java.util.Calendar;

class PaymentDateListener implements DateSlider.OnDateSetListener {

	final DateButtonClickListener owner;

	@Override
	public void onDateSet(DateSlider dateSlider, Calendar calendar) {
		String s1 = AppUtils.formatDate(calendar, "dd.MM.yyyy");
		owner.activity.dateButton.setText(s1);
		PaymentItem2 payment = owner.activity.payment;
		String s = AppUtils.formatDbDate(calendar);
		// Picking the same date again leaves isSelected unchanged, so no save prompt follows.
		if (!payment.paymentDate.equals(s)) {
			payment.paymentDate = s;
			payment.isSelected = true;
		}
	}

	PaymentDateListener(DateButtonClickListener datebuttonclicklistener) {
		owner = datebuttonclicklistener;
	}
}
