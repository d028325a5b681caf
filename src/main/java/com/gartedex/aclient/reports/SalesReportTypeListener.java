/*
 * Sets the sales report's dataMethod from its radio group, 0 for radio10 and 1 for any other
 * checked id, then reloads the report with reload(false).
 */
package com.gartedex.aclient.reports;

import android.widget.RadioGroup;

import com.gartedex.aclient.R;

class SalesReportTypeListener implements RadioGroup.OnCheckedChangeListener {
    final SalesReportActivity activity;

    SalesReportTypeListener(SalesReportActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.radio10) {
            activity.dataMethod = 0;
        } else {
            activity.dataMethod = 1;
        }

        activity.reload(false);
    }
}
