package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

import util.outline.common.helpers.Logger;

class TodayLongClickListener2 implements View.OnLongClickListener {
	TodayLongClickListener2(TasksActivity activity) {
	}
	
	@Override
	public boolean onLongClick(View v) {
		Logger.showToast(v, R.string.today, Toast.LENGTH_SHORT);
		return true;
	}
}
