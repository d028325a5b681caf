/*
 * Long-press hint that briefly shows the today string resource and returns true to consume the
 * press.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;


class TodayLongClickListener2 implements View.OnLongClickListener {
	TodayLongClickListener2(TasksActivity activity) {
	}
	
	@Override
	public boolean onLongClick(View v) {
		StringHelper.showHint(v, R.string.today, Toast.LENGTH_SHORT);
		return true;
	}
}
