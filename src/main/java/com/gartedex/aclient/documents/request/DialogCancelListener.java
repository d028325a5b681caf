/*
 * Closes the owning request when the dialog is cancelled, reaching the activity through the
 * RequestConfirmListener this listener was built with.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final RequestConfirmListener owner;

    DialogCancelListener(RequestConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        this.owner.activity.closeRequest();
    }
}
