/*
 * Dialog button handler that, whichever button it is attached to, asks the photo report screen to
 * delete its item.
 */
package com.gartedex.aclient.documents.photoreport;

import android.content.DialogInterface;

class DeleteItemDialogListener implements DialogInterface.OnClickListener {
    final PhotoReportActivity activity;

    DeleteItemDialogListener(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteItem();
    }
}
