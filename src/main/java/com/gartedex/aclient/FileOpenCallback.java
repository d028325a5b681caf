/*
 * Completion callback for a message attachment download: it notifies the activity first, then
 * opens the file at the app path for the activity's filename, but only if that file exists.
 */
package com.gartedex.aclient;

import java.io.File;

class FileOpenCallback implements TaskCallback {
    final MessageActivity activity;

    FileOpenCallback(MessageActivity activity) {
        this.activity = activity;
    }

    public void execute() {
        this.activity.onDownloadComplete();
        File file = new File(AppUtils.getFilePath(this.activity.filename));
        if(!file.exists()) {
            return;
        }

        MessageActivity.viewFile(this.activity, file);
    }
}
