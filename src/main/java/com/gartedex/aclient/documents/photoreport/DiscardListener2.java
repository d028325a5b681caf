package com.gartedex.aclient.documents.photoreport;

import android.content.DialogInterface;

/**
 * "Нет" of the save question on Back: closes without saving (a new report is deleted).
 */
class DiscardListener2 implements DialogInterface.OnClickListener {
    final PhotoReportActivity activity;

    DiscardListener2(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveAndFinish();
    }
}
