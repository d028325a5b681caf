/*
 * Handles a dialog button by rolling back the receipt-payment activity's pending changes and then
 * finishing it, the reverse of CommitAndFinishListener.
 */
package com.gartedex.aclient.documents.receiptpayment;

import android.content.DialogInterface;

class RollbackAndFinishListener implements DialogInterface.OnClickListener {
    final ReceiptPaymentActivity activity;

    RollbackAndFinishListener(ReceiptPaymentActivity act) {
        super();
        activity = act;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.rollbackChanges();
        activity.finish();
    }
}
