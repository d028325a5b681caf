/*
 * Turns control broadcasts into tracker calls: event 6 stops tracking, 5 starts it and 7 restarts
 * it. Other events are ignored.
 */
package com.gartedex.aclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GpsTrackerReceiver extends BroadcastReceiver {
    final GPSTracker tracker;

    GpsTrackerReceiver(GPSTracker tracker) {
        super();
        this.tracker = tracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int event = intent.getIntExtra("event", -1);
        if (event == 6) {
            tracker.stopTracking();
        } else if (event == 5) {
            tracker.startTracking();
        } else if (event == 7) {
            // On restart, location updates stop first. If scheduleWorkTimes returns false,
            // tracking starts again at once with its notification; otherwise the notification is
            // cancelled.
            tracker.stopLocationUpdates();
            if (!tracker.scheduleWorkTimes()) {
                tracker.startTracking();
                tracker.showNotification();
            } else {
                tracker.cancelNotification();
            }
        }
    }
}
