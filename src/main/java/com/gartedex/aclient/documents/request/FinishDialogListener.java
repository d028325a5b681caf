/*
 * Closes the product choice activity when a dialog button is pressed.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    private final ProductChoiceActivity activity;

    FinishDialogListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
