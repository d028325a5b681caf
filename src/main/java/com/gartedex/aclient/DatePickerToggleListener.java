/*
 * Ties a DatePicker to a compound button, so the picker is enabled exactly while the button is
 * checked and disabled when it is unchecked.
 */
package com.gartedex.aclient;

import android.widget.CompoundButton;
import android.widget.DatePicker;

class DatePickerToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final DatePicker picker;

    DatePickerToggleListener(FilterDialogListener filterdialoglistener, DatePicker datepicker) {
        picker = datepicker;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        picker.setEnabled(flag);
    }
}
