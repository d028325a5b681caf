/*
 * Reads a discount percentage from the dialog's text field and stores it on the product item,
 * along with the discounted price. Invalid input shows a toast and reopens the dialog.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class DiscountInputListener implements DialogInterface.OnClickListener {
    final ProductItemActivity activity;
    final EditText input;

    DiscountInputListener(ProductItemActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        String disc_str = this.input.getText().toString();
        // An empty field counts as a zero discount, and a comma decimal separator is accepted by
        // swapping it for a dot before parsing.
        if (TextUtils.isEmpty(disc_str))
            disc_str = "0";
        disc_str = disc_str.replace(',', '.');
        try {
            float discount = Float.parseFloat(disc_str);
            // Both fields are written only when the value changed. For example, a discount of 10
            // on a price of 200 gives price_discount = (100 - 10) * 200 / 100 = 180.
            if (discount != this.activity.productItem.getFloat("discount")) {
                this.activity.productItem.put("discount", Float.valueOf(discount));
                this.activity.productItem.put("price_discount", Float.valueOf((100.0F - discount) * this.activity.productItem.getFloat("price") / 100.0F));
            }
        } catch (Exception e) {
            Toast.makeText(this.activity, "Неверно введено значение!", Toast.LENGTH_SHORT).show();
            ProductItemActivity.showDiscountDialog(this.activity);
        }
        // Runs after both the success path and the error path, so prices are refreshed even when
        // the dialog was reopened.
        this.activity.refreshPrices();
    }
}
