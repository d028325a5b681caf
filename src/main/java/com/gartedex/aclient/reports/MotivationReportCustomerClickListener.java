/*
 * Handles a click in the motivation report by starting CustomerSelectActivity with the
 * customer_only and select_all extras set to true. The activity starts it for a result with
 * request code 6000, so its onActivityResult can tell this reply apart.
 */
package com.gartedex.aclient.reports;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CustomerSelectActivity;

class MotivationReportCustomerClickListener implements View.OnClickListener {
    final MotivationReportActivity activity;

    MotivationReportCustomerClickListener(MotivationReportActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), CustomerSelectActivity.class);
        intent.putExtra("customer_only", true);
        intent.putExtra("select_all", true);

        this.activity.startActivityForResult(intent, 6000);
    }
}
