/*
 * Click handler that closes the missed tasks activity.
 */
package com.gartedex.aclient;

import android.view.View;

class TasksMissedCloseListener implements View.OnClickListener {
    final TasksMissedActivity activity;

    TasksMissedCloseListener(TasksMissedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
