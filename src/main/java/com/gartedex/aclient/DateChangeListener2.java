/*
 * Handles a date picked in the slider as a task's end date. It updates both the visible end-date
 * field and the value stored on the task.
 */
package com.gartedex.aclient;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

class DateChangeListener2 implements DateSlider.OnDateSetListener {

    final TaskDateClickListener holder;

    DateChangeListener2(TaskDateClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onDateSet(DateSlider view, Calendar selectedDate) {

        String dateStr = AppUtils.toDisplayString(selectedDate);

        holder.activity.dateEndView.setText(dateStr);

        // Uses toDateString rather than the display format, so the stored value and the visible
        // text can differ in form.
        holder.activity.task.endDate = AppUtils.toDateString(selectedDate);
    }
}
