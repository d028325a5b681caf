package com.gartedex.aclient.documents.photoreport;

import android.content.DialogInterface;

/**
 * "Да" of the save question on Back: saves the report and closes it.
 */
class SaveAndExitListener implements DialogInterface.OnClickListener {
    final PhotoReportActivity activity;

    SaveAndExitListener(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dirty = false;
        activity.reloadDocument();
    }
}
