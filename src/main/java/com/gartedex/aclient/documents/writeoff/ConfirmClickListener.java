/*
 * Positive button of a delete confirmation. It marks the activity as confirmed, deletes the
 * product identified by code from the write-off, reloads the list so the row disappears, and
 * closes the dialog.
 */
package com.gartedex.aclient.documents.writeoff;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final WriteOffActivity activity;
    final String code;

    ConfirmClickListener(WriteOffActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.confirmed = true;
        WriteOffActivity.deleteItem(activity, code);
        activity.reloadItems();
        dialog.dismiss();
    }
}
