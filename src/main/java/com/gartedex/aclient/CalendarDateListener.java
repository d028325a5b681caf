/*
 * Takes the date picked in a DateTimeDialog and writes it as day.month.year into the text field of
 * the DatePickerClickListener passed to the constructor.
 */
package com.gartedex.aclient;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;

import java.util.Calendar;

class CalendarDateListener implements DateTimeSetListener
{
	CalendarDateListener(DatePickerClickListener datepickerclicklistener)
	{
		picker = datepickerclicklistener;
	}

	@Override
	public void onDateTimeSet(DateTimeDialog dialog, Calendar calendar)
	{
		picker.dateField.setText(AppUtils.formatDate(calendar, "dd.MM.yyyy"));
	}

	final DatePickerClickListener picker;
}
