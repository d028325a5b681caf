/*
 * Writes a date picked in the slider into the holder's text field as day.month.year, with two
 * digits for the day and month and four for the year.
 */
package com.gartedex.aclient;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

class DatePickerListener2 implements DateSlider.OnDateSetListener {

    final DatePickerClickListener holder;

    DatePickerListener2(DatePickerClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onDateSet(DateSlider view, Calendar selectedDate) {
        holder.dateField.setText(AppUtils.formatCalendar(selectedDate, "dd.MM.yyyy"));
    }
}
