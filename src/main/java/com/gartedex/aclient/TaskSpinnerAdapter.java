/*
 * Spinner adapter for the task screen that can disable one entry. Position 1 is disabled when
 * completeFutureDisabled is set and the task's date is after the end of today. Drop-down rows are
 * drawn black when enabled and light grey (-3355444, 0xFFCCCCCC) when disabled.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

class TaskSpinnerAdapter extends ArrayAdapter {
    final TaskActivity activity;

    TaskSpinnerAdapter(TaskActivity taskActivity, Context context, int i, List list) {
        super(context, i, list);
        activity = taskActivity;
    }

    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        View dropDownView = super.getDropDownView(i, view, viewGroup);
        ((TextView) dropDownView.findViewById(android.R.id.text1)).setTextColor(isEnabled(i) ? -16777216 : -3355444);
        return dropDownView;
    }

    public boolean isEnabled(int i) {
        if (i == 1 && activity.completeFutureDisabled) {
            Calendar instance = Calendar.getInstance();
            // 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, so the bound is 23:59:59
            // today; the milliseconds keep their current value.
            instance.set(11, 23);
            instance.set(12, 59);
            instance.set(13, 59);
            if (AppUtils.toCalendar(activity.task.date).after(instance)) {
                return false;
            }
        }
        return super.isEnabled(i);
    }
}
