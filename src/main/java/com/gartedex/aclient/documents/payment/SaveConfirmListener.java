package com.gartedex.aclient.documents.payment;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Yes in the leave dialog: saves right away on this thread, then closes with RESULT_OK.
 */
class SaveConfirmListener implements DialogInterface.OnClickListener {

	final PaymentActivity activity;

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.saveTask();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	SaveConfirmListener(PaymentActivity paymentactivity) {
		activity = paymentactivity;
	}
}
