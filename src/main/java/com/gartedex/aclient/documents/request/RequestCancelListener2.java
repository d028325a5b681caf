/*
 * Cancelling the dialog reaches through the RequestConfirmOwnerListener that created this listener
 * to its request activity and closes the request.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestCancelListener2 implements DialogInterface.OnCancelListener  {
	
	final RequestConfirmOwnerListener owner;
	
	RequestCancelListener2(RequestConfirmOwnerListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.activity.closeRequest();
	}
}
