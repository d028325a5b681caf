/*
 * Any click on its view calls the refund activity's deleteDocument with true; the view itself is
 * not used.
 */
package com.gartedex.aclient.documents.refund;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final RefundActivity activity;

    RetryClickListener(RefundActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.deleteDocument(true);
    }
}
