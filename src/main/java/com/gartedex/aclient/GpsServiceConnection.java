/*
 * Links the GPS tracker activity to its bound service and keeps the toggle button in step with
 * whether tracking runs.
 */
package com.gartedex.aclient;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class GpsServiceConnection implements ServiceConnection {
	final GPSTrackerActivity activity;

	GpsServiceConnection(GPSTrackerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// The binder is cast to GpsTrackerBinder; any exception here is printed, and the
			// callback still returns normally.
			activity.service = ((GpsTrackerBinder) service).tracker;
			activity.toggleButton.setChecked(activity.service.running);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared when the service connection drops, so the activity must null-check service
		// before use.
		activity.service = null;
	}
}
