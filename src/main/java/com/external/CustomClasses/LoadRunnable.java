/*
 * Worker job for DataLoader. It checks that the task is still wanted, runs load and records any
 * exception, checks again, then hands an ErrorNotifier to the caller's main-thread Handler or,
 * without one, to the callback executor.
 */
package com.external.CustomClasses;

import android.os.Handler;

class LoadRunnable implements Runnable {
    private LoadTask task;
    final DataLoader owner;
    private Handler handler;


    private DataLoader loader;

    LoadRunnable(DataLoader owner, DataLoader loader, LoadTask task, Handler handler){
        this.owner=owner;
        this.loader=loader;
        this.task=task;
        this.handler=handler;

    }

    @Override
    public void run() {
        if (!this.task.shouldContinue()) {
            return;
        }

        Exception error = null;
        try {
            task.load();
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        // Checked again because the target may have gone away during a long load; in that case no
        // callback is sent at all.
        if (!this.task.shouldContinue()) {
            return;
        }
        ErrorNotifier n = new ErrorNotifier(this.owner,this.task, error);
        if (this.handler!=null) {
            this.handler.post(n);
        } else {
            this.loader.callbackExecutor.execute(n);
        }
    }

}
