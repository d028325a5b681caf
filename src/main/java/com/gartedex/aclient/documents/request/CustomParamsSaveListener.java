/*
 * Clicking the bound view calls the custom parameters activity's showValidationDialog; the
 * listener keeps no state beyond that activity.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class CustomParamsSaveListener implements View.OnClickListener {

	final CustomParamsActivity activity;
	
	CustomParamsSaveListener(CustomParamsActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		activity.showValidationDialog();
	}
}
