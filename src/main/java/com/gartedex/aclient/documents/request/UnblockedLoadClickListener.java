/*
 * Starts the request activity's customer choice on click through its static chooseCustomer,
 * ignoring the clicked view.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class UnblockedLoadClickListener implements View.OnClickListener {
	final RequestActivity activity;

	UnblockedLoadClickListener(RequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		RequestActivity.chooseCustomer(activity);
	}
}
