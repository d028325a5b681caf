package com.gartedex.aclient.documents.payment;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Yes in the leave dialog: saves right away on this thread, then closes with RESULT_OK, or shows
 * the save error and stays open when the save fails.
 */
class SaveConfirmListener implements DialogInterface.OnClickListener {

	final PaymentActivity activity;

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (!activity.saveTask()) {
			activity.showSaveError();
			return;
		}
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	SaveConfirmListener(PaymentActivity paymentactivity) {
		activity = paymentactivity;
	}
}
