/*
 * Backs the No button of the leave dialog: closes the payment screen with RESULT_CANCELED and does
 * not write the edits.
 */
package com.gartedex.aclient.documents.payment;

import android.app.Activity;
import android.content.DialogInterface;

class DiscardListener implements DialogInterface.OnClickListener {

	final PaymentActivity activity;

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

	DiscardListener(PaymentActivity paymentactivity) {
		activity = paymentactivity;
	}
}
