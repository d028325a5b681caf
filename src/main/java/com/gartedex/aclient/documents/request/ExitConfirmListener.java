/*
 * Confirms leaving the request screen: changes are discarded through cancelChanges with true
 * before the activity finishes.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;

    ExitConfirmListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RequestActivity.cancelChanges(activity, true);
        activity.finish();
    }
}
