/*
 * Applies the begin date picked in a date-time dialog to the task editor. The begin date is shown
 * in display format and stored in database format.
 */
package com.gartedex.aclient;

import java.util.Calendar;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;

class DateChangeListener implements DateTimeSetListener {
	final DateTimeClickListener holder;

	DateChangeListener(DateTimeClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onDateTimeSet(DateTimeDialog dialog, Calendar calendar) {
		String dateString = AppUtils.formatDisplayDate(calendar);
		// устанавливаем дату
		holder.owner.dateBeginView.setText(dateString);
		holder.owner.task.date = AppUtils.formatDbDate(calendar);

		// Keeps the end date from falling before the begin date. If the end is 10.05 and the new
		// begin is 12.05, the end is also set to 12.05.
		if (AppUtils.parseDate(holder.owner.task.endDate).before(calendar)) {
			holder.owner.task.endDate = holder.owner.task.date;
			holder.owner.dateEndView.setText(dateString);
		}
	}
}
