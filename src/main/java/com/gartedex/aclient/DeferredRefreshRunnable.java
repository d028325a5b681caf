/*
 * Runs the finishing steps of a background task in a fixed order: the owner's activity refreshes
 * first, then the task gets onFinished with the stored flag.
 */
package com.gartedex.aclient;

class DeferredRefreshRunnable implements Runnable {
    final BackgroundTaskRunnable owner;
    final boolean refreshFlag;

    DeferredRefreshRunnable(BackgroundTaskRunnable runnable, boolean xref) {
        owner = runnable;
        refreshFlag = xref;
    }

    @Override
    public void run() {
        owner.activity.refresh();
        owner.task.onFinished(refreshFlag);
    }
}
