/*
 * Resets the text search of the customers list and reloads the list, but only when the filter
 * settings hold a non-empty search text; otherwise the click is ignored.
 */
package com.gartedex.aclient;

import android.text.TextUtils;
import android.view.View;

class ClearCustomersFilterClickListener implements View.OnClickListener {
    final CustomersListAcivity activity;

    ClearCustomersFilterClickListener(CustomersListAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(activity.filterSettings.searchText)) {
            activity.searchEdit.setText("");
            activity.filterSettings.searchText = null;
            activity.reloadCustomers(true);
        }
    }
}
