/*
 * Image picker callback that stores the picked file path on the task activity as pendingPhotoPath
 * and does nothing else.
 */
package com.gartedex.aclient;

import com.external.CustomClasses.ImagePickCallback;

class StringSettingListener implements ImagePickCallback {
    final TaskFileCallback holder;

    StringSettingListener(TaskFileCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onImagePicked(String path) {
        holder.activity.pendingPhotoPath = path;
    }
}
