/*
 * After each tick in the weekday dialog, rebuilds the owner's label from owner.checkedDays: the
 * tag gets the numbers of checked days, the text their names, each list joined by
 * AppUtils.joinList.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.util.ArrayList;

class MultiChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener {
    final WeekdaysClickListener owner;

    MultiChoiceListener(WeekdaysClickListener weekdaysClickListener) {
        owner = weekdaysClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean flag) {
        ArrayList ids = new ArrayList();
        ArrayList labels = new ArrayList();
        for(int j = 0; j < owner.checkedDays.length; j++) {
            if(owner.checkedDays[j]) {
                // Indexes are 0-based, so checked entries 0 and 2 give ids "1" and "3" and the
                // names weekdayNames[0] and weekdayNames[2].
                ids.add(String.valueOf(j + 1));
                labels.add(DocumentLabels.weekdayNames[j]);
            }
        }
        String selectedIds = AppUtils.joinList(ids);
        String selectedLabels = AppUtils.joinList(labels);
        owner.label.setTag(selectedIds);
        owner.label.setText(selectedLabels);
    }
}
