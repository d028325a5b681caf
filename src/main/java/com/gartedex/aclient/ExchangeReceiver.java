package com.gartedex.aclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class ExchangeReceiver extends BroadcastReceiver {
	final TitleActivity activity;

	ExchangeReceiver(TitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives -1, which matches neither event.
		int event = intent.getIntExtra("event", -1);
		// Ignores every broadcast while app.isBusy() (an exchange runs). Event 1 shows the GPS warning and
		// event 2 hides it.
		if (activity.app.isBusy()) return;
		if (event == 1) {
			activity.firstRun = false;
			activity.warningGpsText.setVisibility(View.VISIBLE);
		}
		if (event == 2) {
			activity.firstRun = true;
			activity.warningGpsText.setVisibility(View.GONE);
		}
	}
}
