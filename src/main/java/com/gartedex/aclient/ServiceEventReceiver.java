/*
 * Forwards broadcast events to the exchange service's timer task. Event 1 clears the service flag
 * and resumes the task, 0 pauses it, 2 sets the flag, and 3 starts the task. Nothing happens while
 * the service has no timerTask, so events that arrive before it exists are dropped, not queued.
 */
package com.gartedex.aclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ServiceEventReceiver extends BroadcastReceiver {
	final ExchangeService service;

	ServiceEventReceiver(ExchangeService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int event = intent.getIntExtra("event", -1);
		if (service.timerTask == null) {
			return;
		}
		if (event == 1) {
			Log.v("ExchangeService", "onReceive RESUME");
			service.flag = false;
			service.timerTask.resume();
		}
		else if (event == 0) {
			Log.v("ExchangeService", "onReceive PAUSE");
			service.timerTask.pause();
		}
		else if (event == 2) {
			Log.v("ExchangeService", "onReceive APP_CLOSE");
			service.flag = true;
		}
		else if (event == 3) {
			Log.v("ExchangeService", "onReceive START");
			service.timerTask.start();
		}
	}
}
