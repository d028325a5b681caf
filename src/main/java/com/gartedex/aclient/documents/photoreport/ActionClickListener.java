/*
 * Starts a photo capture on click, but only when the report screen's camera permission check
 * returns true.
 */
package com.gartedex.aclient.documents.photoreport;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final PhotoReportActivity activity;

    ActionClickListener(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.requestCameraPermission()) {
            activity.takePhoto();
        }
    }
}
