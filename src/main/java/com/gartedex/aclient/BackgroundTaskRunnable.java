/*
 * Runs a Toggleable's execute() on whatever thread runs this Runnable, then posts a
 * DeferredRefreshRunnable with its boolean result to the activity's UI thread.
 */
package com.gartedex.aclient;

class BackgroundTaskRunnable implements Runnable {
    final AbstractBaseActivity activity;
    final Toggleable task;

    BackgroundTaskRunnable(AbstractBaseActivity abstractbaseactivity, Toggleable toggleable) {
        activity = abstractbaseactivity;
        task = toggleable;
    }

    @Override
    public void run() {
        boolean flag = task.execute();
        activity.runOnUiThread(new DeferredRefreshRunnable(this, flag));
    }
}
