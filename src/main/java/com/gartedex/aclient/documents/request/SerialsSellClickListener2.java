package com.gartedex.aclient.documents.request;

import android.view.View;

class SerialsSellClickListener2 implements View.OnClickListener {

	final SerialsSellActivity activity;

	SerialsSellClickListener2(SerialsSellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Always turns range mode on; this click never turns it off.
		activity.setRangeMode(true);
	}
}
