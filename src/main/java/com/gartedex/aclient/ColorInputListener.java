package com.gartedex.aclient;

import com.external.CustomClasses.ImagePickCallback;

/**
 * Keeps the camera output path of the customer form's photo pick, read back in onActivityResult.
 */
class ColorInputListener implements ImagePickCallback {
    final FileActionCallback holder;

    ColorInputListener(FileActionCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onImagePicked(String path) {
        holder.activity.mediaFolder = path;
    }
}
