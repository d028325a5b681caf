/*
 * Handles the confirm button of the amount dialog. Empty input changes nothing; otherwise commas
 * become dots, so "12,5" parses as 12.5. A number that differs from the selected item's amount is
 * stored, the item's release is called, selectedItem is cleared and the total is redrawn. An equal
 * number leaves everything as it is. Any exception while parsing or storing shows a short error
 * toast instead.
 */
package com.gartedex.aclient.documents.multipayment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class PaymentAmountConfirmListener implements DialogInterface.OnClickListener
{
    final MultiPaymentActivity activity;
    final EditText input;

    PaymentAmountConfirmListener(MultiPaymentActivity activity, EditText input)
    {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        final String sPayment = input.getText().toString();
        if(!TextUtils.isEmpty(sPayment))
        {
            final String sPayment2 = sPayment.replace(',', '.');
            try
            {
                if(Double.parseDouble(sPayment2) != activity.selectedItem.payment)
                {
                    activity.selectedItem.payment = Double.parseDouble(sPayment2);
                    activity.selectedItem.release();
                    activity.selectedItem = null;
                    activity.updateTotal();
                }
            }
            catch(Exception ex)
            {
                Toast.makeText(activity, "Неверно введено значение!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
