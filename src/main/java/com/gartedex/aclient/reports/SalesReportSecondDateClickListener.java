/*
 * Handles clicks on the sales report's end-date control by calling the activity's showDatePicker
 * with endButton as the target.
 */
package com.gartedex.aclient.reports;

import android.view.View;

class SalesReportSecondDateClickListener implements View.OnClickListener {
    final SalesReportActivity activity;

    SalesReportSecondDateClickListener(SalesReportActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View view) {
        activity.showDatePicker(activity.endButton);
    }
}
