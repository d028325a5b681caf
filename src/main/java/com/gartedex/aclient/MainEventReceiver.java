/*
 * Reacts to broadcasts according to their int extra "event". Event 4 reloads the session's request
 * and response filter lists and resends the session data. Event 5 hides the activity's progress
 * dialog if one exists. Any other value is ignored, including the -1 default used when the extra
 * is missing.
 */
package com.gartedex.aclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartedex.aclient.packet.SessionState;

class MainEventReceiver extends BroadcastReceiver {

	final MainActivity activity;

	MainEventReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int event = intent.getIntExtra("event", -1);
		if (event == 4) {
			SessionState sessionState = activity.sessionManager
					.getSessionState();
			sessionState.responses = ExchangeHelper.loadFilterList(context);
			sessionState.requests = ExchangeHelper.loadFilterList(context);
			activity.sendSessionData(true);
		} else if (event == 5) {
			try {
				if (activity.progressDialog != null) {
					activity.progressDialog.hide();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
