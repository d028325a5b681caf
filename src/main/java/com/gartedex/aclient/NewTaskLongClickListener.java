/*
 * Long-press handler in the tasks screen that shows a short toast reading "New task". Returning
 * true consumes the press.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

class NewTaskLongClickListener implements View.OnLongClickListener
{
	@Override
	public boolean onLongClick(View view)
	{
		Toast.makeText(view.getContext(), "Новая задача", Toast.LENGTH_SHORT).show();
		return true;
	}

	NewTaskLongClickListener(TasksActivity tasksactivity)
	{
	}
}
