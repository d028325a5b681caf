/*
 * Handles the "Отменить" button of the missing-collector prompt: closes the activity with
 * RESULT_CANCELED without saving anything.
 */
package com.gartedex.aclient.documents.encashment;

import android.app.Activity;
import android.content.DialogInterface;

class ExitNegativeListener implements DialogInterface.OnClickListener {
	final EncashmentActivity activity;

	ExitNegativeListener(EncashmentActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
	
}
