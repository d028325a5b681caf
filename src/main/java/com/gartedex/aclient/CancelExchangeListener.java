/*
 * Dialog button handler that stops a running exchange task. It marks the holder as cancelled,
 * clears the application's exchange-running flag, then cancels the task with interruption allowed.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.util.Log;

class CancelExchangeListener implements DialogInterface.OnClickListener {
	final ActivityHolder task;

	CancelExchangeListener(ActivityHolder task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.v("ExchangeTask", "canceled");
		task.cancelled = true;
		((AClientApp) task.activity.getApplication()).setExchangeRunning(false);
		task.cancel(true);
	}
}
