/*
 * Handles the column editor's back button by routing through onBackPressed, so the activity's own
 * back handling runs.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ColumnEditorBackListener implements View.OnClickListener {
    final ColumnEditorActivity activity;

    ColumnEditorBackListener(ColumnEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
