/*
 * Receives the path of a picked image and stores it in the refund activity's pendingPhotoPath,
 * which it reaches through the preview listener that created it; nothing else happens here.
 */
package com.gartedex.aclient.documents.refund;

import com.external.CustomClasses.ImagePickCallback;

class FilePathSetter implements ImagePickCallback {

    final PhotoPreviewClickListener owner;

    FilePathSetter(PhotoPreviewClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public void onImagePicked(String filePath) {
        owner.activity.pendingPhotoPath = filePath;
    }
}
