/*
 * Date slider for task dates. Its dialog title reads "Выбранная дата:" followed by the slider's
 * current day, month name, year and 24-hour time.
 */
package com.gartedex.aclient;

import android.content.Context;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

class TitleDateSlider extends DateSlider
{
	TitleDateSlider(TaskDateClickListener taskdateclicklistener, Context context, int i, DateSlider.OnDateSetListener ondatesetlistener, Calendar calendar, Calendar calendar1, Calendar calendar2, int j)
	{
		super(context, i, ondatesetlistener, calendar, calendar1, calendar2, j);
	}

	@Override
	protected void setTitle()
	{
		if(mTitleText != null)
		{
			Calendar calendar = getTime();
			// %te gives the day without a leading zero, %tB the full month name, %tY the year and
			// %tR the HH:MM time. Each conversion takes its own argument, so the calendar is
			// passed four times.
			mTitleText.setText(String.format("Выбранная дата: %te %tB %tY %tR", new Object[] {
				calendar, calendar, calendar, calendar
			}));
		}
	}
}
