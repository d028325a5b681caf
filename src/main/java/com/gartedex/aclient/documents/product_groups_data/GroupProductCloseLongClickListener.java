/*
 * A long press on the close control sets a forceClose flag on the activity's intent and then runs
 * back handling, which can read that flag from the intent.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;

class GroupProductCloseLongClickListener implements View.OnLongClickListener {
    final GroupProductListActivity activity;

    GroupProductCloseLongClickListener(GroupProductListActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        this.activity.getIntent().putExtra("forceClose", true);
        this.activity.onBackPressed();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
