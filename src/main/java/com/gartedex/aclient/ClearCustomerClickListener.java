/*
 * Clears the customer search on the selection screen: if a search text is set, it empties the
 * field, drops the stored text and runs the customer filter again.
 */
package com.gartedex.aclient;

import android.text.TextUtils;
import android.view.View;

class ClearCustomerClickListener implements View.OnClickListener {
    final CustomerSelectActivity activity;

    ClearCustomerClickListener(CustomerSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // An empty or null search makes the click do nothing, so the filter is not run again for
        // no reason.
        if (!TextUtils.isEmpty(activity.searchText)) {
            activity.searchField.setText("");
            activity.searchText = null;
            activity.filterCustomers(true);
        }
    }
}
