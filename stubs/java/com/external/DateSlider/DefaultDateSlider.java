// Stand-in for the android-dateslider library (Google Code era, not on Maven Central): the slider
// that picks a date only (day, month, year). The SlideDateTimeListener form gets the date as a Date.
package com.external.DateSlider;

import android.content.Context;

import java.util.Calendar;

public class DefaultDateSlider extends DateSlider {

	public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
		super(context, 0, listener, initialTime, 1);
		mShowTime = false;
	}

	public DefaultDateSlider(Context context, final SlideDateTimeListener listener, Calendar initialTime) {
		this(context, new OnDateSetListener() {
			public void onDateSet(DateSlider view, Calendar selectedDate) {
				listener.onDateTimeSet(selectedDate.getTime());
			}
		}, initialTime);
	}
}
