/*
 * Clears ProductChoiceActivity's hasPendingChanges flag and then finishes it, so edits are dropped
 * without any prompt from this handler.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

/** Cancel button handler **/
class CancelClickListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    CancelClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hasPendingChanges = false;
        activity.finish();
    }
}
