/*
 * Jumps the task date strip to the start of the loaded period, or tells the user that no earlier
 * tasks exist.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

class TimeNavClickListener implements View.OnClickListener {
    final TasksActivity activity;

    TimeNavClickListener(TasksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        long time = this.activity.periodBounds[0];
        // A zero start bound marks that there are no earlier tasks, so the toast is shown and the
        // strip stays put.
        if (time == 0L) {
            Toast.makeText(v.getContext(), "Задач ранее не найдено!", Toast.LENGTH_SHORT).show();
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            this.activity.dateScrollLayout.setTime(time);
            // notifyListener is called after setTime, so its listener receives the new time.
            this.activity.dateScrollLayout.notifyListener();
        }
    }
}
