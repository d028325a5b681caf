/*
 * Takes the date picked in a DateSlider, shows it on the given button as dd.MM.yyyy and asks the
 * debt report activity to reload its debts, passing true.
 */
package com.gartedex.aclient.reports;

import android.widget.Button;

import com.external.DateSlider.DateSlider;
import com.gartedex.aclient.AppUtils;

import java.util.Calendar;

class DebtDateSetListener implements DateSlider.OnDateSetListener {

    final DebtReportActivity activity;
    final Button button;

    DebtDateSetListener(DebtReportActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onDateSet(DateSlider view, Calendar selectedDate) {
        String dateStr = AppUtils.formatDate(selectedDate, "dd.MM.yyyy");
        button.setText(dateStr);
        activity.loadDebts(true);
    }
}
