/*
 * Passes the clicked view to the activity's date picker; the view must be a TextView, or the cast
 * throws.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.TextView;

class TasksMissedClickListener implements View.OnClickListener {
    final TasksMissedActivity activity;

    TasksMissedClickListener(TasksMissedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pickDate((TextView)view);
    }
}
