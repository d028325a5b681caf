/*
 * On confirmation, deletes one temporary record from the refund activity and redraws the
 * activity's list; the record id is given at construction.
 */
package com.gartedex.aclient.documents.refund;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final RefundActivity activity;
    final String value;

    DeleteConfirmListener(RefundActivity parentActivity, String data) {
        activity = parentActivity;
        value = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The document is marked modified before the row is deleted and the list is refreshed.
        activity.modified = true;
        activity.deleteTempRecord(value);
        activity.refreshList();
        dialog.dismiss();
    }
}
