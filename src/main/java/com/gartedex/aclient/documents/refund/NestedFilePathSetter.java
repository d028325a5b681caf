/*
 * Stores the path of an image picked through the preview dialog's new-photo button in the refund
 * activity's pendingPhotoPath, reaching the activity through the click listener and then its
 * preview owner.
 */
package com.gartedex.aclient.documents.refund;

import com.external.CustomClasses.ImagePickCallback;

class NestedFilePathSetter implements ImagePickCallback {

    final NewPhotoClickListener owner;

    NestedFilePathSetter(NewPhotoClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public void onImagePicked(String filePath) {
        owner.owner.activity.pendingPhotoPath = filePath;
    }
}
