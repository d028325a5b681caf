/*
 * Dialog button handler that reloads the report screen's photo list, whichever button it is
 * attached to.
 */
package com.gartedex.aclient.documents.photoreport;

import android.content.DialogInterface;

class ReloadDialogListener implements DialogInterface.OnClickListener {
    final PhotoReportActivity activity;

    ReloadDialogListener(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadPhotos();
    }
}
