/*
 * Opens the task editor for the day currently shown in the task list, passing that day as epoch
 * milliseconds in the date extra.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class TaskOpenListener2 implements View.OnClickListener {

    final TasksActivity activity;

    TaskOpenListener2(TasksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, TaskActivity.class);
        intent.putExtra("date", activity.currentDay.calendar.getTimeInMillis());
        activity.startActivity(intent);
    }
}
