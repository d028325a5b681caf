/*
 * Forwards any click on the view it is attached to straight to the refund activity's
 * performAction; the clicked view itself is ignored.
 */
package com.gartedex.aclient.documents.refund;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final RefundActivity activity;

    ActionClickListener(RefundActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.performAction();
    }
}
