/*
 * Connects the task screen's file and photo parameters to pickers and downloads. delete and remove
 * record the parameter id on the activity and then open the image picker or the file browser.
 * contains and put check for a local copy under AppUtils.getFilePath and either open it or ask to
 * download it.
 */
package com.gartedex.aclient;

import android.content.Intent;

import com.syravio.androidfilebrowser.FileBrowserActivity;

import java.io.File;

class TaskFileCallback implements DataCallback {
    final TaskActivity activity;

    TaskFileCallback(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void delete(String id) {
        // The id is kept on the activity because the picker call carries no id.
        activity.pendingParamId = id;
        com.external.CustomClasses.ImagePickUpUtil.showPickDialog(activity, new StringSettingListener(this), true, false);

    }

    @Override
    public void remove(String id) {
        activity.pendingParamId = id;

        Intent data = new Intent("ua.com.syravio.androidfilebrowser.SELECT_FILE_ACTION", null, activity, FileBrowserActivity.class);
        // The browser is started for a result with request code 222.
        activity.startActivityForResult(data, 222);
    }

    @Override
    public void load(String address) {
    }

    @Override
    public void update(String id, String fileName) {
        // The id is ignored; only the file name is passed to the download.
        activity.downloadFile(fileName);
    }

    @Override
    public boolean contains(String file) {
        File local = new File(AppUtils.getFilePath(file));
        return local.exists();
    }

    @Override
    public void put(String id, String file) {
        File local = new File(AppUtils.getFilePath(file));
        // A file that is not present locally leads to a download prompt rather than an open
        // attempt.
        if (!local.exists()) {
            activity.confirmDownload(file);

        } else {
            activity.openFile(local);
        }
    }
}
