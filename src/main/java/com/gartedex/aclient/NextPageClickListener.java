/*
 * Moves the documents calendar's week pager one page forward from its current item on each click.
 */
package com.gartedex.aclient;

import android.view.View;

class NextPageClickListener implements View.OnClickListener
{
	final DocumentsCalendarActivity calendarActivity;

	NextPageClickListener(DocumentsCalendarActivity documentscalendaractivity)
	{
		calendarActivity = documentscalendaractivity;
	}

	@Override
	public void onClick(View view)
	{
		calendarActivity.weekPager.setCurrentItem(1 + calendarActivity.weekPager.getCurrentItem());
	}
}
