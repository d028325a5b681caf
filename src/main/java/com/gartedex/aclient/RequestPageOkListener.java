/*
 * Dialog button handler that calls the activity's startLoading with the page id captured at
 * construction, whichever button is pressed.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class RequestPageOkListener implements android.content.DialogInterface.OnClickListener{
    final String pageId;
    final RequestPageActivity activity;

    RequestPageOkListener(RequestPageActivity requestPageActivity, String str) {
        this.activity = requestPageActivity;
        this.pageId = str;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startLoading(pageId);
    }
}
