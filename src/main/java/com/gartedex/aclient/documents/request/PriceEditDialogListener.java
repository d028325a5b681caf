/*
 * Parses a price typed into a dialog and stores it in the product item. It also stores whether the
 * price differs from base_price and the price after the item's percent discount, then refreshes
 * the shown prices. Invalid input shows a toast and reopens the price dialog.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

class PriceEditDialogListener implements DialogInterface.OnClickListener {
    final ProductItemActivity activity;
    final EditText text;

    PriceEditDialogListener(ProductItemActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String s = text.getText().toString();

        // Empty input counts as a price of 0.
        if (TextUtils.isEmpty(s))
            s = "0";

        // A comma is accepted as the decimal separator, so "12,5" becomes 12.5.
        s = s.replace(',', '.');

        try {
            final float price = Float.parseFloat(s);

            // Fields are only rewritten when the price actually changed.
            if (price != activity.productItem.getFloat("price")) {
                activity.productItem.put("price", Float.parseFloat(s));
                // Set to 1 when the new price differs from base_price, and to 0 otherwise.
                activity.productItem.put("price_edited",
                        activity.productItem.getFloat("price") != activity.productItem
                                .getFloat("base_price") ? 1 : 0);
                // For example, price 200 with discount 10 gives (100 - 10) * 200 / 100 = 180.
                activity.productItem.put("price_discount",
                        (100 - activity.productItem.getFloat("discount")) * activity.productItem.getFloat("price") / 100);
            }
        } catch (Exception e) {
            Toast.makeText(activity,
                    "Неверно введено значение!",
                    Toast.LENGTH_SHORT).show();

            ProductItemActivity.showPriceDialog(activity);
        }

        // Runs after both success and failure, including after the dialog was reopened.
        activity.refreshPrices();
    }
}
