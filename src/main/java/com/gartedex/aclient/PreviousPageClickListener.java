package com.gartedex.aclient;

import android.support.v4.view.ViewPager;
import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {
	final DocumentsCalendarActivity activity;

	PreviousPageClickListener(DocumentsCalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Moves the activity's week pager back one page on each click; on the first page the
		// target index is -1, which ViewPager keeps at the first page.
		ViewPager pager = activity.weekPager;
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}
}
