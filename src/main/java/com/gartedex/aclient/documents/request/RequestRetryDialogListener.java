package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestRetryDialogListener implements DialogInterface.OnClickListener {

    final RequestActivity activity;

    RequestRetryDialogListener(RequestActivity activity) {
        this.activity = activity;
    }

    /**
     * Submits the request only when handleRetry returns false. handleRetry receives a cancel
     * listener bound to this listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!RequestActivity.handleRetry(
                activity, 1, new RequestCancelDialogListener(this))) {
            activity.submitRequest();
        }
    }
}
