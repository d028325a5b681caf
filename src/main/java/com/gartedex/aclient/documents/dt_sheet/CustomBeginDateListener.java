package com.gartedex.aclient.documents.dt_sheet;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;

import java.util.Calendar;

/**
 * The older date-time dialog's answer: the picked time becomes the selected row's begin.
 */
class CustomBeginDateListener implements DateTimeSetListener {
	final BeginColumnClickListener owner;

	CustomBeginDateListener(BeginColumnClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onDateTimeSet(DateTimeDialog dialog, Calendar date) {
		owner.activity.setBeginDate(date);
	}
}
