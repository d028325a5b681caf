/*
 * A click opens the tasks activity's filter dialog.
 */
package com.gartedex.aclient;

import android.view.View;

class TasksClickListener implements View.OnClickListener {

    final TasksActivity activity;

    TasksClickListener(TasksActivity tasksActivity) {
        activity = tasksActivity;
    }

    @Override
    public void onClick(View view) {
        activity.showFilterDialog();
    }
}
