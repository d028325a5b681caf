/*
 * Cancelling the dialog reaches through the exit dialog listener that owns this listener to its
 * activity and closes the request.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final RequestExitDialogListener owner;
	
	RequestDialogCancelListener(RequestExitDialogListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.activity.closeRequest();
	}
}
