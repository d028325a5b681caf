/*
 * Refreshes the date and time label on the statuses screen, then schedules the next refresh at the
 * next whole second of uptime.
 */
package com.gartedex.aclient;

import android.os.SystemClock;

import java.util.Calendar;

class ClockTicker implements Runnable {
	final StatusesActivity activity;
	
	ClockTicker(StatusesActivity statusesActivity) {
		this.activity = statusesActivity;
	}
	
	@Override
	public void run() {
		// When the activity is paused it returns without posting again, so the ticking chain
		// stops.
		if (activity.paused)
			return;
		
        activity.currentTime.setText(AppUtils.formatCalendar(Calendar.getInstance(), "dd.MM.yyyy, EEEE, HH:mm:ss"));

        long now = SystemClock.uptimeMillis();
        // Rounds up to the next second boundary: now=12345 gives 12345+655=13000, and now=13000
        // gives 14000.
        long next = now + (1000 - now % 1000);

        activity.handler.postAtTime(activity.refreshRunnable, next);
	}
}
