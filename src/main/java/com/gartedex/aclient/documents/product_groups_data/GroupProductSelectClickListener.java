/*
 * Toggles the product filter on or off and shows the new state on the filter button.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.view.View;

import com.gartedex.aclient.ProductFilter;

class GroupProductSelectClickListener implements View.OnClickListener {
    final GroupProductListActivity activity;

    GroupProductSelectClickListener(GroupProductListActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ProductFilter productFilter = this.activity.productFilter;
        productFilter.filterActive = !productFilter.filterActive;
        this.activity.filterButton.setSelected(productFilter.filterActive);
        // The list reloads only when isFilterActive reports true after the toggle; turning the
        // filter off leaves the current list on screen.
        if (this.activity.productFilter.isFilterActive()) {
            this.activity.loadProducts();
        }
    }
}
