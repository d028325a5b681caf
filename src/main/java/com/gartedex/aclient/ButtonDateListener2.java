/*
 * Shows the date picked in a DateTimeDialog as the given button's text, in dd.MM.yyyy form, so the
 * Calendar's time of day is not shown.
 */
package com.gartedex.aclient;

import android.widget.Button;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;

import java.util.Calendar;

class ButtonDateListener2 implements DateTimeSetListener {
    final Button button;

    ButtonDateListener2(Button button) {
        this.button = button;
    }

    @Override
    public void onDateTimeSet(DateTimeDialog dialog, Calendar date) {
        String dt = AppUtils.formatCalendar(date, "dd.MM.yyyy");

        button.setText(dt);
    }
}
