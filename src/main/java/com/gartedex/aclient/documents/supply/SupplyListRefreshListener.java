/*
 * Reloads the product list for the current category after switching the sort rule, with filtering
 * turned on only when filterText is non-null.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SupplyListRefreshListener implements View.OnClickListener {
    final SupplyListActivity activity;

    SupplyListRefreshListener(SupplyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The sort rule advances to the next one before the reload.
        activity.setSortMode(activity.filterState.nextRule());
        // An empty but non-null filterText still turns filtering on.
        activity.loadProducts(
            activity.categoryId,
            activity.filterText != null,
            activity.filterText);
    }
}
