/*
 * On click, submits the activity's document only when isInputValid returns true; otherwise this
 * listener does nothing.
 */
package com.gartedex.aclient.documents.receiptpayment;

import android.view.View;

class PaymentSubmitClickListener implements View.OnClickListener {
    final ReceiptPaymentActivity activity;

    PaymentSubmitClickListener(ReceiptPaymentActivity act) {
        super();
        activity = act;
    }

    public void onClick(View v) {
        if (activity.isInputValid()) {
            activity.submitDocument();
        }
    }
}
