/*
 * Handles the serials screen's back button by routing through onBackPressed, so the activity's own
 * back handling runs.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class SerialsSellBackListener implements View.OnClickListener {
    final SerialsSellActivity activity;

    SerialsSellBackListener(SerialsSellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
