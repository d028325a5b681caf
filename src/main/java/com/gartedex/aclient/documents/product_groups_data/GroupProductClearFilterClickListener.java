/*
 * Clears the product name filter. When a filter is set, it empties the search field, drops the
 * filter and reloads the product list without it.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.text.TextUtils;
import android.view.View;

class GroupProductClearFilterClickListener implements View.OnClickListener {
    final GroupProductListActivity activity;

    GroupProductClearFilterClickListener(GroupProductListActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A null or empty filter means no name filtering is active, so nothing is cleared or
        // reloaded.
        if (TextUtils.isEmpty(this.activity.nameFilter)) {
            return;
        }
        this.activity.searchEdit.setText("");
        GroupProductListActivity groupProductListActivity = this.activity;
        groupProductListActivity.nameFilter = null;
        groupProductListActivity.loadProducts();
    }
}
