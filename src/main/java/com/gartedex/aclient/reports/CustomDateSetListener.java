package com.gartedex.aclient.reports;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class CustomDateSetListener implements DateTimeSetListener {
    final DateColumnClickListener owner;

    CustomDateSetListener(DateColumnClickListener owner) {
        this.owner = owner;
    }


    @Override
    public void onDateTimeSet(DateTimeDialog dateSlider, Calendar date) {
        // Same handling as DateSetListener, used when oldDatePicker is on. hint must stay in
        // yyyy-MM-dd HH:mm for the next parse.
        owner.activity.selectedItem.hint = AppUtils.formatDate(date, "yyyy-MM-dd HH:mm");
        owner.activity.selectedItem.setFieldValue("payment_date", AppUtils.formatDate(date, "dd.MM.yyyy"));
        owner.activity.selectedItem.release();
    }
}
