/*
 * When the date slider reports a chosen time, writes it as HH:mm into the text view of the
 * TimePickerClickListener it was built with.
 */
package com.gartedex.aclient;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

class TimeSetListener implements DateSlider.OnDateSetListener {
    final TimePickerClickListener holder;

    TimeSetListener(TimePickerClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onDateSet(DateSlider dateSlider, Calendar date) {
        holder.textView.setText(AppUtils.formatDate(date, "HH:mm"));
    }
}
