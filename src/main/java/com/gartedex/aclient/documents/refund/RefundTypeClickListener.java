package com.gartedex.aclient.documents.refund;

import android.view.View;

/**
 * The refund type in the document header: opens the type list.
 */
class RefundTypeClickListener implements View.OnClickListener {
    final RefundActivity activity;

    RefundTypeClickListener(RefundActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showRefundTypeDialog();
    }
}
