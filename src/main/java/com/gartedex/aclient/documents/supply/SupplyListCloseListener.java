/*
 * A long press puts forceClose on the activity's own intent, so the flag is already present when
 * back handling runs, and consumes the press.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SupplyListCloseListener implements View.OnLongClickListener {
    final SupplyListActivity activity;

    SupplyListCloseListener(SupplyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        activity.getIntent().putExtra("forceClose", true);
        activity.onBackPressed();
        return true;
    }
}
