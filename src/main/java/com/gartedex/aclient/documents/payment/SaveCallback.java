package com.gartedex.aclient.documents.payment;

import android.app.Activity;

import com.gartedex.aclient.Toggleable;

/**
 * Runs saveTask for runTask, then closes on success or shows the save error.
 */
class SaveCallback implements Toggleable {

	final PaymentActivity activity;

	@Override
	public void onFinished(boolean flag) {
		if (flag) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			return;
		}
		else {
			// On failure the screen stays open, so the entered data is kept.
			activity.showSaveError();
			return;
		}
	}

	@Override
	public boolean execute() {
		return activity.saveTask();
	}

	SaveCallback(PaymentActivity paymentactivity) {
		activity = paymentactivity;
	}
}
