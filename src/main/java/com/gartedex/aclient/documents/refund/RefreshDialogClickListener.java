/*
 * When its dialog button is pressed, this calls the refund activity's deleteDocument with true;
 * the dialog and button index are not used.
 */
package com.gartedex.aclient.documents.refund;

import android.content.DialogInterface;

class RefreshDialogClickListener implements DialogInterface.OnClickListener {

    final RefundActivity activity;

    RefreshDialogClickListener(RefundActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteDocument(true);
    }
}
