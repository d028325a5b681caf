/*
 * Reacts to the result of a password-checked delete of a task item.
 */
package com.gartedex.aclient;

import android.widget.Toast;

import com.gartedex.aclient.classes.DataListener;

class ConfirmDeleteListener implements DataListener {
	final TasksActivity activity;
	final TaskListItem item;

	ConfirmDeleteListener(TasksActivity activity, TaskListItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onDataLoaded() {
		// On success, the task's quantity states are updated before the list refresh so that the
		// refresh shows them.
		activity.updateQuantityItemStates(item.taskId);
		activity.refresh2(false);
	}

	@Override
	public void onDataChanged() {
		// The failure callback only shows a wrong-password toast.
		Toast.makeText(activity, "Неверный пароль!", Toast.LENGTH_SHORT).show();
	}
}
