/*
 * Receives the date from the older date-time dialog and stores it on the group data screen the
 * same way the slider listener does. It sets reloadPending, keeps yyyy-MM-dd HH:mm in endDate and
 * shows dd.MM.yyyy on the button.
 */
package com.gartedex.aclient.documents.product_groups_data;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class OldDatePickerListener implements DateTimeSetListener {
    final GroupDataDatePickerClickListener holder;

    OldDatePickerListener(GroupDataDatePickerClickListener groupDataDatePickerClickListener) {
        this.holder = groupDataDatePickerClickListener;
    }

    @Override // com.external.CustomClasses.DateTimeSetListener
    public void onDateTimeSet(DateTimeDialog dateTimeDialog, Calendar calendar) {
        this.holder.activity.reloadPending = true;
        // Must write the same two formats as the slider listener, since the picker parses
        // endDate back.
        this.holder.activity.endDate = AppUtils.formatDate(calendar, "yyyy-MM-dd HH:mm");
        // The button shows only the day, while endDate also keeps the hour and minute.
        this.holder.activity.endDateButton.setText(AppUtils.formatDate(calendar, "dd.MM.yyyy"));
    }
}
