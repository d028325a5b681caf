/*
 * Flips showRecentSales on ProductListActivity and makes the unique positions view and the recent
 * sales button's selected state match it. It then saves and reloads the products.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductListFilterToggleListener implements View.OnClickListener {

    final ProductListActivity activity;

    ProductListFilterToggleListener(ProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showRecentSales = !activity.showRecentSales;
        activity.uniquePositionsView.setVisibility(activity.showRecentSales ? View.VISIBLE : View.GONE);
        activity.recentSalesButton.setSelected(activity.showRecentSales);
        activity.saveData();
        activity.reloadProducts();
    }
}
