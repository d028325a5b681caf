/*
 * Opens the collector selection dialog of EncashmentActivity when the change-collector button is
 * tapped.
 */
package com.gartedex.aclient.documents.encashment;

import android.view.View;

class CollectorButtonClickListener implements View.OnClickListener {
	final EncashmentActivity activity;

	CollectorButtonClickListener(EncashmentActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.showCollectorDialog();
	}
}
