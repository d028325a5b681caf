package com.gartedex.aclient.documents.request;

import android.view.View;

/**
 * The apply button of the serial range: reloads the list for the typed bounds, asking first to
 * save checked serials.
 */
class SellApplyListener implements View.OnClickListener {
	final SerialsSellActivity activity;

	SellApplyListener(SerialsSellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SerialsSellActivity.confirmRangeModeToggle(activity, false);
	}
}
