/*
 * Confirms the delete-by-period dialog. It turns the picked date and radio choices into a date
 * range, deletes the matching documents of the activity's filter type, reloads the list and closes
 * the dialog.
 */
package com.gartedex.aclient;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;

class PeriodOkListener implements View.OnClickListener {
    final DeleteFilterDialogClickListener owner;
    final DatePicker datePicker;
    final RadioButton allPeriodButton;
    final RadioButton firstOption;
    final RadioButton secondOption;
    final RadioButton thirdOption;
    final Dialog dialog;

    PeriodOkListener(DeleteFilterDialogClickListener owner, DatePicker datePicker, RadioButton allPeriodButton,
                     RadioButton firstOption, RadioButton secondOption, RadioButton thirdOption, Dialog dialog) {
        this.owner = owner;
        this.datePicker = datePicker;
        this.allPeriodButton = allPeriodButton;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int year = datePicker.getYear();
        // DatePicker months start at 0, like Calendar's, so they pass straight to Calendar.set.
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();

        java.util.Calendar c = java.util.Calendar.getInstance();
        java.util.Calendar c1 = (java.util.Calendar)c.clone();
        java.util.Calendar c2 = (java.util.Calendar)c.clone();
        // The end of the range is the last second of the picked day.
        c2.set(year, month, day, 23, 59, 59);
        // For the whole period, the start is fixed in 1970 and the end moves back one day, so
        // documents from the picked day itself fall outside the range.
        if(allPeriodButton.isChecked()) {
            c1.set(1970, 1, 1, 0, 0, 0);
            c2.add(java.util.Calendar.DATE, -1);
        } else
            c1.set(year, month, day, 0, 0, 0);

        String date1 = AppUtils.formatDate(c1);
        String date2 = AppUtils.formatDate(c2);

        // Choosing the whole period also forces the third flag on.
        RequestPageActivity.deleteDocuments(owner.activity, owner.activity.filter.type,
                firstOption.isChecked(), secondOption.isChecked(), thirdOption.isChecked() || allPeriodButton.isChecked(),
                date1, date2);

        // The list reloads after the delete so that it reflects it.
        owner.activity.runLoadTask();

        dialog.dismiss();

    }
}
