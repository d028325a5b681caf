/*
 * Saves the current serial edits before reloading the serials, passing whether allButton is
 * enabled as the load flag.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class SerialsSellClickListener implements View.OnClickListener {
    final SerialsSellActivity activity;

    SerialsSellClickListener(SerialsSellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveChanges();
        activity.loadSerials(activity.allButton.isEnabled());
    }
}
