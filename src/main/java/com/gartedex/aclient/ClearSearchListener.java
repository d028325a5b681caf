/*
 * Clears the customer search when its clear button is pressed, resetting both the text field and
 * the stored query and then reloading the list.
 */
package com.gartedex.aclient;

import android.view.View;

class ClearSearchListener implements View.OnClickListener {
    final CustomersListManualActivity activity;

    ClearSearchListener(CustomersListManualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when no query is active, so pressing clear on an empty search causes no
        // reload.
        if (this.activity.searchText != null && !this.activity.searchText.equals("")) {
            this.activity.searchView.setText("");
            this.activity.searchText = null;
            this.activity.reload();
        }

    }
}
