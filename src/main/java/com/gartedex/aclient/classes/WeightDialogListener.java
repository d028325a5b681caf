package com.gartedex.aclient.classes;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the count dialog of ProductItem: the typed count is stored, the row checked and the list
 * refreshed. An empty field sets the count back to "not set" (-1); text that is no number changes
 * nothing.
 */
class WeightDialogListener implements DialogInterface.OnClickListener {

    private final ProductItem item;
    private final EditText input;

    WeightDialogListener(ProductItem item, EditText input) {
        this.item = item;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString().trim().replace(',', '.');
        try {
            item.count = text.length() == 0 ? -1 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return;
        }
        item.checked = true;
        item.release();
    }
}
