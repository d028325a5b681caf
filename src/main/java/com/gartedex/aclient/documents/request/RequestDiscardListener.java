/*
 * Discards the request's changes with true as the argument, clears requestModified and then
 * finishes the activity, in that order.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class RequestDiscardListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;

    RequestDiscardListener(RequestActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.discardChanges(true);
        activity.requestModified = false;
        activity.finish();
    }
}
