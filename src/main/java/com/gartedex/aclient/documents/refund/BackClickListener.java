/*
 * Sends a click on the refund list's back button into the list activity's own back handling; which
 * view was clicked does not matter.
 */
package com.gartedex.aclient.documents.refund;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final RefundListActivity activity;

    BackClickListener(RefundListActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
