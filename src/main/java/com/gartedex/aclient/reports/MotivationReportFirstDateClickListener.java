/*
 * Handles clicks on the motivation report's begin-date control by calling the activity's static
 * showDatePicker with the activity and its beginButton as the picker's target.
 */
package com.gartedex.aclient.reports;

import android.view.View;

class MotivationReportFirstDateClickListener implements View.OnClickListener {
    final MotivationReportActivity activity;

    MotivationReportFirstDateClickListener(MotivationReportActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View view) {
        MotivationReportActivity.showDatePicker(activity, activity.beginButton);
    }
}
