package com.gartedex.aclient.documents.request;

import android.view.View;

class SerialsSellClickListener2 implements View.OnClickListener {

	final SerialsSellActivity activity;

	SerialsSellClickListener2(SerialsSellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Flips between all and range mode, asking first to save checked serials.
		SerialsSellActivity.confirmRangeModeToggle(activity, true);
	}
}
