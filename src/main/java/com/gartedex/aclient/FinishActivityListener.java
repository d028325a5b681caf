package com.gartedex.aclient;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when the dialog button is pressed (the start-up error dialog of the splash).
 */
class FinishActivityListener implements DialogInterface.OnClickListener {
	final Activity activity;

	FinishActivityListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
