/*
 * Confirming the dialog clears the task activity's changed flag and then finishes the activity.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class TaskCloseListener implements DialogInterface.OnClickListener {

    final TaskActivity activity;

    TaskCloseListener(TaskActivity taskActivity) {
        activity = taskActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.changed = false;
        activity.finish();
    }
}
