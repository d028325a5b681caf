package com.gartedex.aclient;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * "OK" of the documents filter dialog: stores the choices in the journal's filter, turns the
 * filter on and reloads the list.
 */
class DateFilterConfirmListener implements View.OnClickListener {
    final FilterDialogListener owner;
    final CompoundButton showNotSendButton;
    final CompoundButton showSendButton;
    final CheckBox onDateBox;
    final DatePicker datePicker;
    final Dialog dialog;

    DateFilterConfirmListener(FilterDialogListener owner, CompoundButton showNotSendButton, CompoundButton showSendButton,
                              CheckBox onDateBox, DatePicker datePicker, Dialog dialog) {
        this.owner = owner;
        this.showNotSendButton = showNotSendButton;
        this.showSendButton = showSendButton;
        this.onDateBox = onDateBox;
        this.datePicker = datePicker;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        RequestPageActivity activity = owner.activity;
        activity.filter.showNotSend = showNotSendButton.isChecked();
        activity.filter.showSend = showSendButton.isChecked();
        activity.filter.showOnDate = onDateBox.isChecked();
        Calendar date = Calendar.getInstance();
        date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        activity.filter.onDate = date;
        activity.filter.filterActive = true;
        activity.container.setSelected(true);
        dialog.dismiss();
        activity.runLoadTask();
    }
}
