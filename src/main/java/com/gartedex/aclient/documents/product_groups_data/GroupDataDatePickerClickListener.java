/*
 * Opens a date picker for the group data end date, starting from the stored endDate. A shared
 * preference chooses between the older date-time dialog and the slider. Each picker reports back
 * through a listener that holds this object and reaches the activity through its activity field.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.preference.PreferenceManager;
import android.view.View;

import com.external.CustomClasses.DateTimeDialog;
import com.external.DateSlider.DefaultDateSlider;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class GroupDataDatePickerClickListener implements View.OnClickListener {
    final GroupDataActivity activity;

    GroupDataDatePickerClickListener(GroupDataActivity groupDataActivity) {
        this.activity = groupDataActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // endDate is parsed with the same pattern both date listeners write.
        Calendar calendar = AppUtils.parseDate(this.activity.endDate, "yyyy-MM-dd HH:mm");
        // prefOldDatePicker defaults to false, so the slider is shown unless the preference is
        // set.
        if (PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("prefOldDatePicker", false)) {
            new DateTimeDialog(view.getContext(), new OldDatePickerListener(this), calendar, 1).show();
        } else {
            new DefaultDateSlider(view.getContext(), new GroupDataDateSetListener(this), calendar).show();
        }
    }
}
