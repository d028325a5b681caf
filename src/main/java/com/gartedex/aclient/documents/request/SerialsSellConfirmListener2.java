/*
 * Dialog button handler that finishes SerialsSellActivity with result code 1001, a number the
 * caller has to match.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class SerialsSellConfirmListener2 implements DialogInterface.OnClickListener {

    final SerialsSellActivity activity;

    SerialsSellConfirmListener2(SerialsSellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(1001);
        activity.finish();
    }
}
