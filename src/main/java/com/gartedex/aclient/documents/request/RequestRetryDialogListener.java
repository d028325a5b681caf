package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestRetryDialogListener implements DialogInterface.OnClickListener {

    final RequestActivity activity;

    RequestRetryDialogListener(RequestActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes the request only when saveDocData returns false. saveDocData receives a cancel
     * listener bound to this listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.saveDocData(1, new RequestCancelDialogListener(this))) {
            activity.closeRequest();
        }
    }
}
