/*
 * Takes a date and time picked in a dialog and stores it on the refund item, formatted as
 * "yyyy-MM-dd HH:mm". It then marks the item changed and calls its release method.
 */
package com.gartedex.aclient;

import java.util.Calendar;

class RefundDateSetListener implements com.external.CustomClasses.DateTimeSetListener {

    final RefundItem activity;

    RefundDateSetListener(RefundItem refundItem) {
        activity = refundItem;
    }

    @Override
    public void onDateTimeSet(com.external.CustomClasses.DateTimeDialog dateTimeDialog, Calendar calendar) {
        activity.recordDate = AppUtils.formatDate(calendar, "yyyy-MM-dd HH:mm");
        activity.changed = true;
        activity.release();
    }
}
