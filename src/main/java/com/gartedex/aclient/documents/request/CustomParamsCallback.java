package com.gartedex.aclient.documents.request;

import android.content.Intent;

import com.external.CustomClasses.ImagePickUpUtil;
import com.gartedex.aclient.DataCallback;
import com.syravio.androidfilebrowser.FileBrowserActivity;

/**
 * contains always returns true, delete picks a photo and remove picks a file. The other callbacks
 * are empty.
 */
class CustomParamsCallback implements DataCallback {

    final CustomParamsActivity activity;

    @Override
    public boolean contains(String setting) {
        return true;
    }

    @Override
    public void remove(String setting) {
        // The param id is stored first so the result for request code 222 can be tied back to it.
        activity.pendingParamId = setting;
        Intent intent = new Intent("ua.com.syravio.androidfilebrowser.SELECT_FILE_ACTION", null, activity, FileBrowserActivity.class);
        activity.startActivityForResult(intent, 222);
    }

    /**
     * Records the param id first, then opens an image picker whose result reaches the activity
     * through ParamsValueListener.
     */
    @Override
    public void delete(String itemId) {
        activity.pendingParamId = itemId;
        ImagePickUpUtil.showPickDialog(activity, new ParamsValueListener(this), true, true);
    }

    @Override
    public void load(String itemId) {}

    @Override
    public void put(String itemId, String value) {}

    @Override
    public void update(String itemId, String value) {}

    CustomParamsCallback(CustomParamsActivity activity) {
        this.activity = activity;
    }
}
