// Stand-in for the android-dateslider library (Google Code era, not on Maven Central): the slider
// that picks a time only (hours and minutes in steps of minuteInterval).
package com.external.DateSlider;

import android.content.Context;

import java.util.Calendar;

public class TimeSlider extends DateSlider {

	public TimeSlider(Context context, OnDateSetListener listener, Calendar initialTime, int minuteInterval) {
		super(context, 0, listener, initialTime, minuteInterval);
		mShowDate = false;
	}
}
