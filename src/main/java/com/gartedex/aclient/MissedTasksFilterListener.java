/*
 * Applies the status checkboxes from a dialog as the missed-tasks filter. It turns the filter on
 * and filterMissed off, collects the tags of the checked children, and stores them joined in
 * showStatuses. It then syncs the two toolbar buttons and refreshes the status label.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

class MissedTasksFilterListener implements DialogInterface.OnClickListener {

    final TasksMissedActivity activity;
    final ViewGroup group;

    MissedTasksFilterListener(TasksMissedActivity tasksMissedActivity, ViewGroup viewGroup) {
        activity = tasksMissedActivity;
        group = viewGroup;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.filter.filterActive = true;
        activity.filter.filterMissed = false;
        List arrayList = new ArrayList();
        // Every child of the group is cast to CompoundButton, so the group may hold only such
        // buttons. Children are read in layout order: with tags A, B, C and A and C checked, the
        // list is [A, C]. When nothing is checked, joinList gets an empty list.
        for (int i2 = 0; i2 < group.getChildCount(); i2++) {
            CompoundButton compoundButton = (CompoundButton) group.getChildAt(i2);
            if (compoundButton.isChecked()) {
                arrayList.add(String.valueOf(compoundButton.getTag()));
            }
        }
        activity.filter.showStatuses = AppUtils.joinList(arrayList);
        TasksMissedActivity taskMissedActivity = activity;
        // The filter button shows the active filter and the statuses button shows its opposite, so only
        // the filter button ends up selected.
        taskMissedActivity.filterButton.setSelected(taskMissedActivity.filter.filterActive);
        TasksMissedActivity taskMissedActivity2 = activity;
        taskMissedActivity2.statusesButton.setSelected(!taskMissedActivity2.filter.filterActive);
        activity.updateStatusLabel();
    }
}
