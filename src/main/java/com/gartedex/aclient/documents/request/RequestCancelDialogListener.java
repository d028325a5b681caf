/*
 * Cancelling the dialog reaches through the retry listener that owns this listener to its request
 * activity and closes the request.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestCancelDialogListener implements DialogInterface.OnCancelListener {
	
	final RequestRetryDialogListener owner;
	
	RequestCancelDialogListener(RequestRetryDialogListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.activity.closeRequest();
	}
}
