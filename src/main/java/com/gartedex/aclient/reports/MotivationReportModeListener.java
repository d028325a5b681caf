/*
 * Switches the motivation report's view when its radio group changes. radio0 sets viewByClient and
 * shows clientsLayout, and any other checked id clears viewByClient and hides that layout.
 */
package com.gartedex.aclient.reports;

import android.view.View;
import android.widget.RadioGroup;

import com.gartedex.aclient.R;

class MotivationReportModeListener implements RadioGroup.OnCheckedChangeListener {
    final MotivationReportActivity activity;

    MotivationReportModeListener(MotivationReportActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.radio0) {
            activity.viewByClient = true;

            // Unlike the sales listener, this assumes clientsLayout is never null.
            activity.clientsLayout.setVisibility(View.VISIBLE);
        } else {
            activity.viewByClient = false;

            activity.clientsLayout.setVisibility(View.GONE);
        }

        // Reloads the report in either case, so the new mode takes effect at once.
        activity.reload(false);
    }
}
