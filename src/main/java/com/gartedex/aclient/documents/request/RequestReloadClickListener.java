/*
 * Starts the request activity's address choice on click through its static chooseAddress, ignoring
 * the clicked view.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class RequestReloadClickListener implements View.OnClickListener {
	final RequestActivity activity;

	RequestReloadClickListener(RequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		RequestActivity.chooseAddress(activity);
	}
}
