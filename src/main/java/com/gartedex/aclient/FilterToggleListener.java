/*
 * Click handler that switches the customer filter on or off. It shows the new state on the filter
 * button and reloads the customer list.
 */
package com.gartedex.aclient;

import android.view.View;

class FilterToggleListener implements View.OnClickListener {
    final CustomersListAcivity activity;

    FilterToggleListener(CustomersListAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.filterSettings.filterActive = !activity.filterSettings.filterActive;
        activity.filterButton.setSelected(activity.filterSettings.filterActive);
        activity.reloadCustomers(true);
    }
}
