package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;

class GroupProductReloadClickListener implements View.OnClickListener {
    final GroupProductListActivity activity;

    GroupProductReloadClickListener(GroupProductListActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Search button: saves the picks, then shows or hides the search panel.
        GroupProductListActivity.toggleSearch(this.activity);
    }
}
