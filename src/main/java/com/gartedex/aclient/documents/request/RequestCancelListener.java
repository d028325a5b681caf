/*
 * Cancels the request through the activity when the dialog is dismissed without a button, for
 * example with the back key.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestCancelListener implements DialogInterface.OnCancelListener {
    private final RequestActivity activity;

    RequestCancelListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelRequest();
    }
}
