/*
 * Dialog button handler that finishes CustomParamsActivity with RESULT_CANCELED, which is the
 * result code the caller receives.
 */
package com.gartedex.aclient.documents.request;

import android.app.Activity;
import android.content.DialogInterface;

class CustomParamsCancelListener implements DialogInterface.OnClickListener {

    final CustomParamsActivity activity;

    CustomParamsCancelListener(CustomParamsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
