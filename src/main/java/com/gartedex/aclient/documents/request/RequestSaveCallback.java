/*
 * Toggleable task for saving a request. execute calls saveRequest and reports true, and onFinished
 * clears the modified flag, returns the request id with result code 100 and opens the custom
 * parameters.
 */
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
    public void onFinished(boolean ignored) {
        activity.requestModified = false;
        Intent data = new Intent();
        data.putExtra("id_request", activity.requestId);
        // When the activity runs inside a parent, the result is set on the parent so the caller
        // receives it there.
        Activity controller = activity.getParent() == null ? activity : activity.getParent();
        controller.setResult(100, data);
        activity.finishOnResult = true;
        activity.openCustomParams(activity.requestId, false);
    }

    @Override
    public boolean execute() {
        // Saves the request off the UI thread; onFinished then returns it to the caller.
        activity.saveRequest();
        return true;
    }
}
