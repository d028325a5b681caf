/*
 * Countdown whose ticks do nothing; when the time runs out it calls refresh2(true) on the tasks
 * activity.
 */
package com.gartedex.aclient;

import android.os.CountDownTimer;
import android.util.Log;

class TasksTimer extends CountDownTimer {
    final TasksActivity activity;

    TasksTimer(TasksActivity activity, long millis, long interval) {
        super(millis, interval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        Log.v("TasksActivity", "onFinish");
        activity.refresh2(true);
    }

}
