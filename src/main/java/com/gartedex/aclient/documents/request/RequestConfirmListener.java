/*
 * On confirm, asks the request activity to save the document with argument 1, passing a cancel
 * listener. If saveDocData returns true the listener stops; otherwise it closes the request at
 * once.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestConfirmListener implements DialogInterface.OnClickListener {

	final RequestActivity activity;
	
	RequestConfirmListener(RequestActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.saveDocData(1, new DialogCancelListener(this)))
			return;
		activity.closeRequest();
	}
}
