/*
 * Handles the new-photo button of the photo preview dialog by opening the image pick dialog on the
 * refund activity.
 */
package com.gartedex.aclient.documents.refund;

import android.content.DialogInterface;

import com.external.CustomClasses.ImagePickUpUtil;

class NewPhotoClickListener implements DialogInterface.OnClickListener {

    final PhotoPreviewClickListener owner;

    NewPhotoClickListener(PhotoPreviewClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The nested setter receives this listener so it can reach the activity through
        // owner.owner and store the picked path there.
        ImagePickUpUtil.showPickDialog(owner.activity, new NestedFilePathSetter(this), true, true);
    }
}
