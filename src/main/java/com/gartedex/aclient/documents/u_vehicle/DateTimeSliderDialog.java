/*
 * Date slider dialog whose title shows the currently picked moment as day, full month name, year
 * and 24-hour time in the default locale; construction passes every argument except the owner
 * straight to the slider, and the title is only written when its view exists.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.Context;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

class DateTimeSliderDialog extends DateSlider {
	DateTimeSliderDialog(StartDateClickListener owner, Context context, int layoutResourceId, DateSlider.OnDateSetListener callBack,
			Calendar defaultDate, Calendar minDate, Calendar maxDate,
			int type) {
		super(context, layoutResourceId, callBack, defaultDate, minDate, maxDate, type);
	}
	
	@Override
	protected void setTitle() {
	    if (mTitleText != null) {
	        Calendar date = this.getTime();
	        this.mTitleText.setText(String.format("Выбранная дата: %te %tB %tY %tR", date, date, date, date));
	    }
	}	
}
