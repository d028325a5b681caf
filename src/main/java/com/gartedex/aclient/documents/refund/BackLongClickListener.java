/*
 * A long press on back first sets a forceClose extra on the activity's intent, then runs the
 * normal back handling.
 */
package com.gartedex.aclient.documents.refund;

import android.view.View;

class BackLongClickListener implements View.OnLongClickListener {

    final RefundListActivity activity;

    BackLongClickListener(RefundListActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public boolean onLongClick(View v) {
        // The flag goes on the activity's own intent because onBackPressed hands that intent back
        // as the result.
        activity.getIntent().putExtra("forceClose", true);
        activity.onBackPressed();
        return true;
    }
}
