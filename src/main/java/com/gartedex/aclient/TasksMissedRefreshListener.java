/*
 * A click only asks the missed-tasks activity to show its filter dialog; this listener reloads
 * nothing itself.
 */
package com.gartedex.aclient;

import android.view.View;

class TasksMissedRefreshListener implements View.OnClickListener {

    final TasksMissedActivity activity;

    TasksMissedRefreshListener(TasksMissedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFilterDialog();
    }

}
