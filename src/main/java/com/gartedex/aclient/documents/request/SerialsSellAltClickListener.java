package com.gartedex.aclient.documents.request;

import android.view.View;

class SerialsSellAltClickListener implements View.OnClickListener {
	final SerialsSellActivity activity;

	SerialsSellAltClickListener(SerialsSellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Flips between all and range mode, asking first to save checked serials (as SerialsSellClickListener2).
		SerialsSellActivity.confirmRangeModeToggle(activity, true);
	}
}
