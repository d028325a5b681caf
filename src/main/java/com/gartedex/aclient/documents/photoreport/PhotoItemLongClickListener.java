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
            PhotoItem item = (PhotoItem) activity.tempPhotos.get(position);
            PhotoReportActivity.confirmDeletePhoto(activity, item);
        }

        // Returning false leaves the long press unconsumed, so the regular item click can still
        // run.
        return false;
    }
}
