/*
 * When its dialog button is pressed, this applies the refund activity's pending edits by calling
 * confirmChanges; the dialog and button index are not used.
 */
package com.gartedex.aclient.documents.refund;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final RefundActivity activity;

    ConfirmClickListener(RefundActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.confirmChanges();
    }
}
