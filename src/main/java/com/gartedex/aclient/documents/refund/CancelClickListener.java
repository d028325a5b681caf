/*
 * When its dialog button is pressed, this discards the refund activity's edits by calling
 * cancelChanges; the dialog and button index are not used.
 */
package com.gartedex.aclient.documents.refund;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{

    final RefundActivity activity;

    CancelClickListener(RefundActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelChanges();
    }
}
