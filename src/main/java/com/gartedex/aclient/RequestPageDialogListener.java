/*
 * Dialog button handler that deletes one document. It keeps the page id and index given at
 * construction and passes both to the activity's deleteDocument on any button press.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class RequestPageDialogListener implements android.content.DialogInterface.OnClickListener {
    final String pageId;
    final int pageIndex;
    final RequestPageActivity activity;

    RequestPageDialogListener(RequestPageActivity requestPageActivity, String str, int i) {
        activity = requestPageActivity;
        pageId = str;
        pageIndex = i;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.deleteDocument(pageId, pageIndex);
    }
}
