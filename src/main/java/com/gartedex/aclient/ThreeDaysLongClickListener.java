/*
 * Long-press hint that shows a short toast reading 3 дня and returns true so the press is
 * consumed.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

class ThreeDaysLongClickListener implements View.OnLongClickListener {
	ThreeDaysLongClickListener(DocumentsCalendarActivity activity) {
	}
	
	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(v.getContext(), "3 дня",
				Toast.LENGTH_SHORT).show();
		return true;
	}
}
