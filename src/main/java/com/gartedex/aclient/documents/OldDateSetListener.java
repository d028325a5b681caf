package com.gartedex.aclient.documents;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

/**
 * Applies a date picked in the older date dialog (prefOldDatePicker) to the owning document
 * activity, as DocumentDateSetListener does for the slider.
 */
class OldDateSetListener implements DateTimeSetListener {
    final DatePickerClickListener parent;

    OldDateSetListener(DatePickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onDateTimeSet(DateTimeDialog view, Calendar date) {
        parent.activity.saveDocumentDate(date);
        parent.activity.documentDate = date;
        parent.activity.reloadPending = true;
        parent.activity.dateView.setText(AppUtils.formatDisplayDate(date));
    }
}
