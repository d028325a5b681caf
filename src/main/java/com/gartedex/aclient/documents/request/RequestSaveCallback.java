package com.gartedex.aclient.documents.request;

import android.app.Activity;
import android.content.Intent;

import com.gartedex.aclient.Toggleable;

class RequestSaveCallback implements Toggleable {
    final RequestActivity activity;

    RequestSaveCallback(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved(boolean ignored) {
        // Clears modified and returns the request id with result 100, through the parent activity
        // when one exists.
        activity.modified = false;
        Intent data = new Intent();
        data.putExtra("id_request", activity.currentRequestId);
        Activity controller = activity.getParent() == null ? activity : activity.getParent();
        controller.setResult(100, data);
        activity.saved = true;
        RequestActivity.access$9100(activity, activity.currentRequestId, false);
    }

    @Override
    public boolean canExit() {
        // Exit permission is left to the activity.
        return activity.canClose();
    }
}
