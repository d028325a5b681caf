/*
 * Flips onlyCustomerPrices on ProductListActivity, marks the discounts button selected to match,
 * then saves and reloads the products.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductListSortToggleListener implements View.OnClickListener {

    final ProductListActivity activity;

    ProductListSortToggleListener(ProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onlyCustomerPrices = !activity.onlyCustomerPrices;
        activity.discountsButton.setSelected(activity.onlyCustomerPrices);
        activity.saveData();
        activity.reloadProducts();
    }
}
