package com.gartedex.aclient.documents.request;

import android.view.View;

class SerialsSellAltClickListener implements View.OnClickListener {
	final SerialsSellActivity activity;

	SerialsSellAltClickListener(SerialsSellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Always turns range mode on, the same as SerialsSellClickListener2.
		activity.setRangeMode(true);
	}
}
