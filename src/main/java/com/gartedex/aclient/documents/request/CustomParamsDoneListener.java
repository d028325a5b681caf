/*
 * Clicking the bound view sets result code 1 on the custom parameters activity and then finishes
 * it.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class CustomParamsDoneListener implements View.OnClickListener {

	final CustomParamsActivity activity;
	
	CustomParamsDoneListener(CustomParamsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setResult(1);
		activity.finish();
	}
}
