package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * OK of the equipment price dialog: the typed price (a comma counts as the decimal point) becomes
 * the item's price; a wrong value asks again.
 */
class ValueInputListener implements DialogInterface.OnClickListener {
    final PassOnChoiceItem item;
    final EditText input;

    ValueInputListener(PassOnChoiceItem item, EditText input) {
        this.item = item;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString().replace(',', '.');
        try {
            float price = Float.parseFloat(value);
            if (price != item.price) {
                item.price = price;
                item.release();
            }
        } catch (Exception e) {
            Toast.makeText(item.activity, "Неверно введено значение!", Toast.LENGTH_SHORT).show();
            item.showPriceDialog();
        }
    }
}
