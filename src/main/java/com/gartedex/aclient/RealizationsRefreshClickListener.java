/*
 * Opens the date picker for the begin date button, whatever view was clicked.
 */
package com.gartedex.aclient;

import android.view.View;

class RealizationsRefreshClickListener implements View.OnClickListener {
    final RealizationsActivity activity;

    RealizationsRefreshClickListener(RealizationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showDatePicker(activity.beginButton);
    }
}
