package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

/**
 * Cancel listener given to saveDocData by RequestConfirmListener; a cancel still closes the
 * request.
 */
class RequestConfirmCancelListener implements DialogInterface.OnCancelListener {

	final RequestConfirmListener owner;

	RequestConfirmCancelListener(RequestConfirmListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.activity.closeRequest();
	}
}
