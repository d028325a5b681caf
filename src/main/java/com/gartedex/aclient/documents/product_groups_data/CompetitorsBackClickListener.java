/*
 * Click handler for the competitors screen's back control. It passes the tap to the activity's own
 * back handling, so both paths behave the same.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;

class CompetitorsBackClickListener implements View.OnClickListener {
    final GroupCompetitorsActivity activity;

    CompetitorsBackClickListener(GroupCompetitorsActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
