/*
 * Reacts to a date chosen in the date dialog by writing it onto the button as dd.MM.yyyy and then
 * reloading the realizations list.
 */
package com.gartedex.aclient;

import android.widget.Button;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;

import java.util.Calendar;

class DatePickedListener implements DateTimeSetListener {
    final RealizationsActivity activity;
    final Button button;

    DatePickedListener(RealizationsActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onDateTimeSet(DateTimeDialog dialog, Calendar dateTime) {
        String date = AppUtils.format(dateTime, "dd.MM.yyyy");
        this.button.setText(date);
        // The button text is set first, so the reload runs after the new date is already shown.
        this.activity.loadData(true);
    }
}
