/*
 * Long-press handler that shows a short toast naming the task filter; returning true marks the
 * long press as consumed.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

// длинный клик на фильтре
class FilterLongClickListener2 implements View.OnLongClickListener
{
	FilterLongClickListener2(TasksActivity taskActivity)
	{
	}

	@Override
	public boolean onLongClick(View v)
	{
		Toast.makeText(v.getContext(), "Фильтр задач", Toast.LENGTH_SHORT).show();
		return true;
	}	
}
