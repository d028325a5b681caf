/*
 * Opens a date picker for a text field holding a date in dd.MM.yyyy form, starting at the field's
 * current date. The boolean preference prefOldDatePicker, false by default, chooses between the
 * slider picker and the older DateTimeDialog. Both pickers get a listener that holds this object,
 * through which the chosen date can reach dateField.
 */
package com.gartedex.aclient;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.external.CustomClasses.DateTimeDialog;
import com.external.DateSlider.DefaultDateSlider;

import java.util.Calendar;

class DatePickerClickListener implements View.OnClickListener {
final TextView dateField;

DatePickerClickListener(TextView dateField) {
    this.dateField = dateField;
}

@Override
public void onClick(View v) {
    Calendar oldDate = AppUtils.parseDate(dateField.getText().toString(), "dd.MM.yyyy");
    boolean useOldPicker = PreferenceManager.getDefaultSharedPreferences(v.getContext())
            .getBoolean("prefOldDatePicker", false);
    if (!useOldPicker) {
        DefaultDateSlider dateSlider = new DefaultDateSlider(v.getContext(), new DatePickerListener2(this), oldDate);
        dateSlider.show();
    } else {
        DateTimeDialog dateTimeDialog = new DateTimeDialog(v.getContext(), new CalendarDateListener(this), oldDate, 1);
        dateTimeDialog.show();
    }
}
}
