/*
 * Click handler for the product list's back control. It passes the tap to the activity's own back
 * handling.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;

class GroupProductBackClickListener implements View.OnClickListener {
    final GroupProductListActivity activity;

    GroupProductBackClickListener(GroupProductListActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
