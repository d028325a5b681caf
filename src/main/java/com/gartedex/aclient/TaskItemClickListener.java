/*
 * Shows a task item's comment in a themed dialog titled "Уведомление!" with only a close button.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

class TaskItemClickListener implements View.OnClickListener {
	final TaskListItem item;

	TaskItemClickListener(TaskListItem item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// The wrapper applies the AB_Dialog style to a dialog built on the item's context.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(item.context, R.style.AB_Dialog));
		builder.setTitle("Уведомление!");
		builder.setMessage(item.comment);
		builder.setNegativeButton("Закрыть", null);
		builder.create().show();
	}
}
