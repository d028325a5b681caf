/*
 * Enables the date picker while the linked compound button is checked and disables it while it is
 * unchecked.
 */
package com.gartedex.aclient;

import android.widget.CompoundButton;
import android.widget.DatePicker;

class PickerEnableListener implements CompoundButton.OnCheckedChangeListener {
    final DatePicker picker;
    PickerEnableListener(VisitPlanFilterListener visitPlanFilterListener, DatePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        picker.setEnabled(isChecked);
    }
}
