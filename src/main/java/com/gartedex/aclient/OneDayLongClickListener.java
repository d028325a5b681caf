package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

class OneDayLongClickListener implements View.OnLongClickListener {
	OneDayLongClickListener(DocumentsCalendarActivity activity) {
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(v.getContext(), "1 день", Toast.LENGTH_SHORT).show();
		return true;
	}
}
