package com.gartedex.aclient.documents.request;

import com.external.CustomClasses.ImagePickUpUtil;
import com.gartedex.aclient.DataCallback;

/**
 * contains always returns true, and only delete does anything. The other callbacks are empty.
 */
class CustomParamsCallback implements DataCallback {

    final CustomParamsActivity activity;

    @Override
    public boolean contains(String setting) {
        return true;
    }

    @Override
    public void remove(String setting) {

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
