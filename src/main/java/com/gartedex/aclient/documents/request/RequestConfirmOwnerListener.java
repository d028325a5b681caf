/*
 * Same flow as the other confirm listeners: save with argument 1 and a RequestCancelListener2; if
 * saveDocData returns false, close the request directly.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestConfirmOwnerListener implements DialogInterface.OnClickListener {
	
	final RequestActivity activity;
	
	RequestConfirmOwnerListener(RequestActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.saveDocData(1, new RequestCancelListener2(this)))
			return;			
		activity.closeRequest();
	}
}
