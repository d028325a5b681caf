/*
 * Runnable that shows the dialog it holds; OptInPolicy posts it to the activity's UI thread.
 */
package com.crashlytics.android.crash;

class OptInDialogRunner implements Runnable {

    final OptInDialog dialog;

    OptInDialogRunner(OptInPolicy policy, OptInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.show();
    }
}
