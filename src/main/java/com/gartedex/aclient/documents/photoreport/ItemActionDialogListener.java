/*
 * Dialog button handler bound to one photo item: it marks the report changed, deletes that item's
 * record and reloads the photo grid so the item disappears.
 */
package com.gartedex.aclient.documents.photoreport;

import android.content.DialogInterface;

import com.gartedex.aclient.PhotoItem;

class ItemActionDialogListener implements DialogInterface.OnClickListener {
    final PhotoReportActivity activity;
    final PhotoItem item;

    ItemActionDialogListener(PhotoReportActivity activity, PhotoItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dirty = true;
        PhotoReportActivity.deletePhotoRecord(activity, item);
        activity.loadPhotos();
    }
}
