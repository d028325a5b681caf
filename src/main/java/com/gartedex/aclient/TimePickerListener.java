/*
 * Time-set callback that writes the chosen time as HH:mm, for example 14:05, into the owning
 * TimePickerClickListener's textView. The date part of the calendar is not shown.
 */
package com.gartedex.aclient;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;

import java.util.Calendar;

class TimePickerListener implements DateTimeSetListener {
    final TimePickerClickListener owner;

    TimePickerListener(TimePickerClickListener timePickerClickListener) {
        owner = timePickerClickListener;
    }

    public void onDateTimeSet(DateTimeDialog dateTimeDialog, Calendar calendar) {
        owner.textView.setText(AppUtils.formatCalendar(calendar, "HH:mm"));
    }
}
