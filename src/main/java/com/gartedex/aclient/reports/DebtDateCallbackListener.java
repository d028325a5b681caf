/*
 * Takes the date and time picked in a DateTimeDialog, writes only the date part onto the given
 * button as dd.MM.yyyy, and asks the debt report activity to reload its debts, passing true.
 */
package com.gartedex.aclient.reports;

import android.widget.Button;

import com.external.CustomClasses.DateTimeDialog;
import com.external.CustomClasses.DateTimeSetListener;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class DebtDateCallbackListener implements DateTimeSetListener {

    final DebtReportActivity activity;
    final Button button;

    DebtDateCallbackListener(DebtReportActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onDateTimeSet(DateTimeDialog dialog, Calendar calendar) {
        String dateStr = AppUtils.formatDate(calendar, "dd.MM.yyyy");
        button.setText(dateStr);
        activity.loadDebts(true);
    }
}
