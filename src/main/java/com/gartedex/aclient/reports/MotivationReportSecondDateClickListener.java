/*
 * Handles clicks on the motivation report's end-date control by calling the activity's static
 * showDatePicker with the activity and its endButton as the picker's target.
 */
package com.gartedex.aclient.reports;

import android.view.View;

class MotivationReportSecondDateClickListener implements View.OnClickListener {
    final MotivationReportActivity activity;

    MotivationReportSecondDateClickListener(MotivationReportActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View view) {
        MotivationReportActivity.showDatePicker(activity, activity.endButton);
    }
}
