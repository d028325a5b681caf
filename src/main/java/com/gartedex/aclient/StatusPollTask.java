/*
 * Timer task that polls statuses off the UI thread and posts a refresh only when the poll finds
 * something.
 */
package com.gartedex.aclient;

import android.os.Handler;

import java.util.TimerTask;

class StatusPollTask extends TimerTask {
final StatusesActivity activity;
/**
 * A Handler made with no arguments binds to the constructing thread's looper, so build this on the
 * UI thread to post refreshes there.
 */
private Handler handler = new Handler();

public StatusPollTask(StatusesActivity activity) {
    this.activity = activity;
}

@Override
public void run() {
    int found = activity.updateStatusesData();
    if (found > 0) {
        handler.post(new RefreshRunnable(this));
    }
}
}
