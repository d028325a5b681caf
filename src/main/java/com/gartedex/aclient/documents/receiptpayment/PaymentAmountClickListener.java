/*
 * Reads the typed payment amount and, if it is positive, submits it as "payment" through
 * ReceiptPaymentActivity.submitPayment.
 */
package com.gartedex.aclient.documents.receiptpayment;

import android.view.View;
import android.widget.Toast;

class PaymentAmountClickListener implements View.OnClickListener {
    final ReceiptPaymentActivity activity;

    PaymentAmountClickListener(ReceiptPaymentActivity act) {
        super();
        activity = act;
    }

    public void onClick(View v) {
        double summa = 0d;
        try {
            summa = Double.parseDouble(activity.amountEdit.
                    getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unparsable text leaves summa at 0, so it is rejected along with zero and negative
        // values; "abc" and "-5" both show the toast and submit nothing.
        if (summa <= 0) {
            Toast.makeText(v.getContext(),
                    "Неверно введена сумма оплаты",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        ReceiptPaymentActivity.submitPayment(activity, summa, "payment");
    }
}
