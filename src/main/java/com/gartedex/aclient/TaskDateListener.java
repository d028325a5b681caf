package com.gartedex.aclient;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

/**
 * The task's start date chosen on the slider: shown, stored, and the end moved with it when it
 * would fall before the start (as DateChangeListener does for the older picker).
 */
class TaskDateListener implements DateSlider.OnDateSetListener {
    final DateTimeClickListener holder;

    TaskDateListener(DateTimeClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onDateSet(DateSlider view, Calendar selectedDate) {
        String dateString = AppUtils.formatDisplayDate(selectedDate);
        holder.owner.dateBeginView.setText(dateString);
        holder.owner.task.date = AppUtils.formatDbDate(selectedDate);
        if (AppUtils.parseDate(holder.owner.task.endDate).before(selectedDate)) {
            holder.owner.task.endDate = holder.owner.task.date;
            holder.owner.dateEndView.setText(dateString);
        }
    }
}
