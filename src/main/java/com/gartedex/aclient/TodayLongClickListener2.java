package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

import b.a.a.a.a_2;

class TodayLongClickListener2 implements View.OnLongClickListener {
	TodayLongClickListener2(TasksActivity activity) {
	}
	
	@Override
	public boolean onLongClick(View v) {
		a_2.a(v, R.string.today, Toast.LENGTH_SHORT);
		return true;
	}
}
