/*
 * Delivers a finished load to its task by calling onError with the caught exception, or with null
 * after a successful load, unless the task should stop.
 */
package com.external.CustomClasses;

class ErrorNotifier implements Runnable {
    private LoadTask task;
    private Exception error;



    ErrorNotifier(DataLoader loader, LoadTask task, Exception error){
        this.task=task;
        this.error=error;

    }

    @Override
    public void run() {
        if (!this.task.shouldContinue()) {
            return;
        }

        this.task.onError(this.error);
    }

}
