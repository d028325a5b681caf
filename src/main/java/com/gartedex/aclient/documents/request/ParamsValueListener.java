/*
 * Receives the path chosen in the image pick dialog and stores it in the activity's cameraFilePath
 * field.
 */
package com.gartedex.aclient.documents.request;

import com.external.CustomClasses.ImagePickCallback;

class ParamsValueListener implements ImagePickCallback {

    final CustomParamsCallback owner;

    ParamsValueListener(CustomParamsCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onImagePicked(String filePath) {
        owner.activity.cameraFilePath = filePath;
    }
}
