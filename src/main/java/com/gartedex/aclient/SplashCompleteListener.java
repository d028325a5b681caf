/*
 * Completion listener for a Play services Task with a Boolean result. It logs whether the task
 * succeeded and calls scheduleStart only for success with true.
 */
package com.gartedex.aclient;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SplashCompleteListener implements OnCompleteListener {
    final SplashActivity activity;

    SplashCompleteListener(SplashActivity splashactivity) {
        activity = splashactivity;
    }

    @Override
    public void onComplete(Task task) {
        // A failed task is logged and shows the init error.
        Log.v("SplashActivity", (new StringBuilder()).append("onComplete ").append(task.isSuccessful()).toString());
        // A successful task whose result is false also ends in showInitError.
        if (task.isSuccessful()) {
            if (((Boolean) task.getResult()).booleanValue()) {
                activity.scheduleStart();
            } else {
                activity.showInitError();
            }
        } else {
            activity.showInitError();
        }
    }
}
