/*
 * Stores the date picked on the slider in the selected item in three steps: the hint, then the
 * displayed payment_date, then release().
 */
package com.gartedex.aclient.reports;

import com.external.DateSlider.DateSlider;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class DateSetListener implements DateSlider.OnDateSetListener {
    final DateColumnClickListener owner;

    DateSetListener(DateColumnClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DateSlider dateSlider, Calendar date) {
        // The hint keeps the yyyy-MM-dd HH:mm pattern because DateColumnClickListener parses it
        // with that pattern to seed the next picker.
        owner.activity.selectedItem.hint = AppUtils.formatDate(date, "yyyy-MM-dd HH:mm");
        owner.activity.selectedItem.setFieldValue("payment_date", AppUtils.formatDate(date, "dd.MM.yyyy"));
        owner.activity.selectedItem.release();
    }
}
