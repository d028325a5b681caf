/*
 * Dialog button handler that finishes CustomParamsActivity with the literal result code 1, which
 * is not RESULT_OK (-1).
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class CustomParamsConfirmListener implements DialogInterface.OnClickListener {

    final CustomParamsActivity activity;

    CustomParamsConfirmListener(CustomParamsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(1);
        activity.finish();
    }
}
