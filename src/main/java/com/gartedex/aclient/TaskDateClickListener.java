/*
 * Click handler that lets the user change the task's dates, first converting the task's date and
 * endDate to calendars. When oldDatePicker is false it shows a TitleDateSlider given both
 * calendars; otherwise it shows a DateTimeDialog seeded only with the end calendar.
 */
package com.gartedex.aclient;

import android.view.View;

import com.external.CustomClasses.DateTimeDialog;

import java.util.Calendar;

class TaskDateClickListener implements View.OnClickListener {
    final TaskActivity activity;

    TaskDateClickListener(TaskActivity taskActivity) {
        activity = taskActivity;
    }

    public void onClick(View view) {
        Calendar startCalendar = AppUtils.toCalendar(activity.task.date);
        Calendar endCalendar = AppUtils.toCalendar(activity.task.endDate);
        if (!activity.oldDatePicker) {
            new TitleDateSlider(this, view.getContext(), R.layout.dateandtimeslider, new DateChangeListener2(this), endCalendar, startCalendar, null, 5).show();
        } else {
            new DateTimeDialog(view.getContext(), new DatePickedListener2(this), endCalendar, 3).show();
        }
    }
}
