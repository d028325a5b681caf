/*
 * Handles a dialog button by committing the receipt-payment activity's pending changes and then
 * finishing it; the commit runs before finish.
 */
package com.gartedex.aclient.documents.receiptpayment;

import android.content.DialogInterface;

class CommitAndFinishListener implements DialogInterface.OnClickListener {
    final ReceiptPaymentActivity activity;

    CommitAndFinishListener(ReceiptPaymentActivity act) {
        super();
        activity = act;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.commitChanges();
        activity.finish();
    }
}
