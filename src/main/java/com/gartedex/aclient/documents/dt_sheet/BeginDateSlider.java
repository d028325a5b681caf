package com.gartedex.aclient.documents.dt_sheet;

import android.content.Context;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

/**
 * Date and time slider for the begin of an employee's shift; the title shows the current pick.
 */
class BeginDateSlider extends DateSlider {
	BeginDateSlider(BeginColumnClickListener owner, Context context, int layoutResourceId,
			DateSlider.OnDateSetListener callBack, Calendar defaultDate, int minuteInterval) {
		super(context, layoutResourceId, callBack, defaultDate, minuteInterval);
	}

	@Override
	protected void setTitle() {
		if (mTitleText != null) {
			Calendar date = this.getTime();
			this.mTitleText.setText(String.format("Начало: %te %tB %tY %tR", date, date, date, date));
		}
	}
}
