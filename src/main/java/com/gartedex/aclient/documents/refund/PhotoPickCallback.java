/*
 * Receives the path chosen in the picker for a row without a photo and stores it in the activity's
 * pendingPhotoPath.
 */
package com.gartedex.aclient.documents.refund;

import com.external.CustomClasses.ImagePickCallback;

class PhotoPickCallback implements ImagePickCallback {
    final PhotoClickListener owner;

    PhotoPickCallback(PhotoClickListener photoclicklistener) {
        owner = photoclicklistener;
    }

    @Override
    public void onImagePicked(String s) {
        owner.activity.pendingPhotoPath = s;
    }
}
