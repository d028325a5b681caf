package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductListFilterToggleListener implements View.OnClickListener {

    final ProductListActivity activity;

    ProductListFilterToggleListener(ProductListActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows or hides the filter panel and marks the toggle selected while the panel is shown. Then
     * rebuilds the filter and reloads the list.
     */
    @Override
    public void onClick(View view) {
        activity.filterShown = !activity.filterShown;
        activity.filterPanel.setVisibility(activity.filterShown ? View.VISIBLE : View.GONE);
        activity.filterToggle.setSelected(activity.filterShown);
        activity.refreshFilter();
        activity.reloadList();
    }
}
