/*
 * Receives the date picked in the slider and stores it on the group data screen. endDate keeps
 * yyyy-MM-dd HH:mm so the picker can parse it back, and the button shows only dd.MM.yyyy.
 */
package com.gartedex.aclient.documents.product_groups_data;

import com.external.DateSlider.DateSlider;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class GroupDataDateSetListener implements DateSlider.OnDateSetListener {
    final GroupDataDatePickerClickListener holder;

    GroupDataDateSetListener(GroupDataDatePickerClickListener groupDataDatePickerClickListener) {
        this.holder = groupDataDatePickerClickListener;
    }

    @Override // com.external.DateSlider.DateSlider.OnDateSetListener
    public void onDateSet(DateSlider dateSlider, Calendar calendar) {
        // reloadPending is set before the new date is written.
        this.holder.activity.reloadPending = true;
        this.holder.activity.endDate = AppUtils.formatDate(calendar, "yyyy-MM-dd HH:mm");
        this.holder.activity.endDateButton.setText(AppUtils.formatDate(calendar, "dd.MM.yyyy"));
    }
}
