/*
 * Dialog button handler that dismisses the dialog and saves the activity's changes before
 * switching to the range mode fixed at construction.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class SerialsSellReloadListener implements DialogInterface.OnClickListener {

    final SerialsSellActivity activity;
    final boolean rangeMode;

    SerialsSellReloadListener(SerialsSellActivity activity, boolean rangeMode) {
        this.activity = activity;
        this.rangeMode = rangeMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.saveChanges();
        activity.toggleRangeMode(rangeMode);
    }
}
