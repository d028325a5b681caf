/*
 * Dialog button handler that saves the request through the activity and only then finishes it.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestFinishDialogListener implements DialogInterface.OnClickListener {
	final RequestActivity activity;

	RequestFinishDialogListener(RequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveRequest();
		activity.finish();
	}
}
