/*
 * Handles the photo dialog's positive button by opening the image picker again with a
 * PhotoReplaceCallback that stores the new path.
 */
package com.gartedex.aclient.documents.refund;

import android.content.DialogInterface;

import com.external.CustomClasses.ImagePickUpUtil;

class ReplacePhotoClickListener implements DialogInterface.OnClickListener {
    final PhotoClickListener owner;

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        ImagePickUpUtil.showPickDialog(owner.activity, new PhotoReplaceCallback(this), true, true);
    }

    ReplacePhotoClickListener(PhotoClickListener photoclicklistener) {
        owner = photoclicklistener;
    }
}
