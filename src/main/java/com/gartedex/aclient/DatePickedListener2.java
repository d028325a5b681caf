package com.gartedex.aclient;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;

import java.util.Calendar;

class DatePickedListener2 implements DateTimeSetListener {
final TaskDateClickListener holder;

DatePickedListener2(TaskDateClickListener holder) {
    this.holder = holder;
}

/**
 * The field shows the display format, while task.endDate stores the other format from
 * AppUtils.formatDate.
 */
@Override
public void onDateTimeSet(DateTimeDialog view, Calendar calendar) {
    String dateTime = AppUtils.formatDisplayDate(calendar);
    holder.activity.dateEndView.setText(dateTime);
    String newDate = AppUtils.formatDate(calendar);
    holder.activity.task.endDate = newDate;
}
}
