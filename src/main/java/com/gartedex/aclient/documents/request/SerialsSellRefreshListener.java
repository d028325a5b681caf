/*
 * Dialog button handler that dismisses the dialog and switches SerialsSellActivity to the range
 * mode fixed at construction, without saving changes first.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class SerialsSellRefreshListener implements DialogInterface.OnClickListener {

    final SerialsSellActivity activity;
    final boolean rangeMode;

    SerialsSellRefreshListener(SerialsSellActivity activity, boolean rangeMode) {
        this.activity = activity;
        this.rangeMode = rangeMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.toggleRangeMode(rangeMode);
    }
}
