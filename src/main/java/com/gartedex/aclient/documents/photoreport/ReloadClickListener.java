/*
 * Click handler that opens the report screen's reload dialog, passing true to showReloadDialog.
 */
package com.gartedex.aclient.documents.photoreport;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final PhotoReportActivity activity;

    ReloadClickListener(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showReloadDialog(true);
    }
}
