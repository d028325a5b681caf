/*
 * Dialog button handler that adds a photo record with an empty comment, marks the report changed,
 * reloads the photo grid and scrolls it to the last photo.
 */
package com.gartedex.aclient.documents.photoreport;

import android.content.DialogInterface;

class ClearCommentDialogListener implements DialogInterface.OnClickListener {
    final PhotoReportActivity activity;

    ClearCommentDialogListener(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PhotoReportActivity.addPhotoRecord(activity, "");
        activity.dirty = true;
        activity.loadPhotos();

        // Skip scrolling while the grid still shows fewer items than the photo list holds.
        if (activity.gridView.getCount() < activity.tempPhotos.size())
            return;

        if (activity.gridView.getCount() > 0)
            activity.gridView.setSelection(activity.tempPhotos.size() - 1);
    }
}
