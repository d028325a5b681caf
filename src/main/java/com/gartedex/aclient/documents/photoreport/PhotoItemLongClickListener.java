package com.gartedex.aclient.documents.photoreport;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.PhotoItem;

class PhotoItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PhotoReportActivity activity;

    PhotoItemLongClickListener(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Read-only grids offer no action dialog.
        if (!activity.readOnly) {
            PhotoItem item = activity.tempPhotos.get(position);
            PhotoReportActivity.confirmDeletePhoto(activity, item);
        }

        // The long press is consumed only when the dialog is shown; read-only grids leave it
        // unconsumed, so the regular item click can still run.
        return !activity.readOnly;
    }
}
