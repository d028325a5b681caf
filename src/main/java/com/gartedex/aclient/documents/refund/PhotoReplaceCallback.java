/*
 * Receives the path picked to replace a shown photo and stores it, through both owner links back
 * to the activity, in pendingPhotoPath.
 */
package com.gartedex.aclient.documents.refund;

import com.external.CustomClasses.ImagePickCallback;

class PhotoReplaceCallback implements ImagePickCallback {
    final ReplacePhotoClickListener owner;

    PhotoReplaceCallback(ReplacePhotoClickListener replacephotoclicklistener) {
        owner = replacephotoclicklistener;
    }

    @Override
    public void onImagePicked(String s) {
        owner.owner.activity.pendingPhotoPath = s;
    }
}
