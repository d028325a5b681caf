/*
 * Opens the amount dialog when a customer row is tapped; MultiPaymentActivity attaches it only to
 * editable documents. The tapped position indexes activity.items directly, the same list the
 * adapter shows, and that item becomes selectedItem for PaymentAmountConfirmListener to update.
 * The dialog names the customer and offers a decimal number field, prefilled with the current
 * amount in US format or left empty when the amount is zero.
 */
package com.gartedex.aclient.documents.multipayment;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.gartedex.aclient.PaymentItem;

import java.util.Locale;

class PaymentItemClickListener implements AdapterView.OnItemClickListener
{
    final MultiPaymentActivity activity;

    PaymentItemClickListener(MultiPaymentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l)
    {
        activity.selectedItem = (PaymentItem)activity.items.get(i);
        if(activity.selectedItem != null)
        {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("Изменение платежа");
            dialog.setMessage(new StringBuilder("Введите сумму платежа для \n").append(
                    '\'').append(activity.selectedItem.customerName).append('\'').toString());


            final EditText input = new EditText(activity);
            input.setInputType(
                    InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setText(activity.selectedItem.payment != 0 ? String.format(Locale.US, "%2.2f", activity.selectedItem.payment) : "");
            // Selecting the whole prefilled text lets the first keystroke replace it.
            input.selectAll();

            dialog.setView(input);

            dialog.setPositiveButton("Ок", new PaymentAmountConfirmListener(activity, input));
            // A null listener only dismisses the dialog; selectedItem stays set until the next tap
            // overwrites it.
            dialog.setNegativeButton("Отмена", null);

            dialog.show();
        }
    }
}
