/*
 * Click handler that sends a tap to the expired-debt report activity's onBackPressed, the same
 * path the system back key takes.
 */
package com.gartedex.aclient.reports;

import android.view.View;

class BackClickListener  implements View.OnClickListener {
    final ExpiredDebtReportActivity activity;

    BackClickListener(ExpiredDebtReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
