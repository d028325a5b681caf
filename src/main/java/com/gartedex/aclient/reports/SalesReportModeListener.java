/*
 * Sets the sales report's viewMethod from its radio group: 0 for radio0 and 1 for any other
 * checked id. It shows or hides clientsLayout to match and then reloads the report.
 */
package com.gartedex.aclient.reports;

import android.view.View;
import android.widget.RadioGroup;

import com.gartedex.aclient.R;

class SalesReportModeListener implements RadioGroup.OnCheckedChangeListener {
    final SalesReportActivity activity;

    SalesReportModeListener(SalesReportActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.radio0) {
            activity.viewMethod = 0;

            // clientsLayout may be null, in which case only viewMethod changes and the reload
            // still runs.
            if (activity.clientsLayout != null) {
                activity.clientsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            activity.viewMethod = 1;

            if (activity.clientsLayout != null) {
                activity.clientsLayout.setVisibility(View.GONE);
            }
        }

        activity.reload(false);
    }
}
