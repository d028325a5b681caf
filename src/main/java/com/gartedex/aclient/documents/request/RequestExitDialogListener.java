/*
 * On the exit dialog's button, saves the document with argument 1 and a
 * RequestDialogCancelListener; if saveDocData returns false, closes the request at once.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestExitDialogListener implements DialogInterface.OnClickListener {

	final RequestActivity activity;

	RequestExitDialogListener(RequestActivity act) {
		this.activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.saveDocData(1, new RequestDialogCancelListener(this))) {
			return;
		}
		activity.closeRequest();
	}
}
