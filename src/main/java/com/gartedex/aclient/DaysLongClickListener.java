/*
 * Long-press handler that shows a short toast with a fixed hint; returning true marks the long
 * press as consumed.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

// подсказка по длинному нажатию в журнале
class DaysLongClickListener implements View.OnLongClickListener
{
	DaysLongClickListener(DocumentsCalendarActivity documentsCalendarActivity)
	{		
	}

	@Override
	public boolean onLongClick(View v)
	{
		Toast.makeText(v.getContext(), "7 дней", Toast.LENGTH_SHORT).show();
		return true;
	}
}
