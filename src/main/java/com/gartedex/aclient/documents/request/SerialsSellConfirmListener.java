/*
 * Confirms on the serials screen: saveChanges runs before finish, so edits are stored while the
 * activity is still open.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class SerialsSellConfirmListener implements DialogInterface.OnClickListener {
    final SerialsSellActivity activity;

    SerialsSellConfirmListener(SerialsSellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveChanges();
        activity.finish();
    }
}
