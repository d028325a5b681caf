/*
 * Confirm button of the date dialog: saves the task and clears the changed flag. It then returns
 * RESULT_OK with the task date under the date extra and closes the screen.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class TaskDateConfirmListener implements DialogInterface.OnClickListener {
	final TaskActivity activity;
	TaskDateConfirmListener(TaskActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.saveTask();
		activity.changed = false;
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("date", activity.task.date));
		activity.finish();
	}
}
