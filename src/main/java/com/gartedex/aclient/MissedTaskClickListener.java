/*
 * Lets the user pick a date for the clicked view, which must be a TextView because it is cast to
 * one.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.TextView;

class MissedTaskClickListener implements View.OnClickListener {
    final TasksMissedActivity activity;

    MissedTaskClickListener(TasksMissedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.pickDate((TextView) view);
    }
}
