/*
 * Jumps the tasks screen's date scroller to the later bound of the current period.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

class TaskTimeClickListener implements View.OnClickListener {
	final TasksActivity activity;
	
	TaskTimeClickListener(TasksActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A value of 0 in the second bound means there is nothing later; a toast says no later
		// tasks were found.
		long startDate = activity.periodBounds[1];
		if (startDate == 0) {
			Toast.makeText(v.getContext(), "Задач позднее не найдено!", Toast.LENGTH_SHORT).show();
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startDate);
			// After the time is moved, the scroller's listener is notified so the screen reacts as
			// it would to a user scroll.
			activity.dateScrollLayout.setTime(startDate);
			activity.dateScrollLayout.notifyListener();
		}
	}
}
