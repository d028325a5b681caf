/*
 * Applies the amount typed into the payment dialog to the request activity, and marks the request
 * modified only when the parsed value differs from the current payment.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class AmountEditListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;
    final EditText amountField;

    AmountEditListener(RequestActivity activity, EditText amountEdit) {
        this.activity = activity;
        amountField = amountEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas become dots so that a decimal comma parses, for example "12,5" becomes 12.5.
        String str = amountField.getText().toString().replace(',', '.');

        try {
            if (Double.parseDouble(str) != activity.payment) {
                activity.payment = Double.parseDouble(str);
                activity.requestModified = true;
            }
        } catch (Exception e) {
            // Any parse failure, such as an empty field, shows a toast and reopens the payment
            // dialog for another try.
            Toast.makeText(activity, "Неверно введена сумма!", Toast.LENGTH_SHORT).show();
            RequestActivity.showPaymentDialog(activity);
        }

    }
}
