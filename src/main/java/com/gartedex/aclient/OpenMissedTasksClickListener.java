/*
 * Opens the missed tasks screen from the tasks screen on every click; the tasks screen is not
 * finished, so it stays in the back stack.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class OpenMissedTasksClickListener implements View.OnClickListener {
    final TasksActivity activity;

    OpenMissedTasksClickListener(TasksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(view.getContext(), TasksMissedActivity.class));
    }
}
