/*
 * Dialog button handler that parses the edited text into the owner's quantity, accepting a comma
 * as the decimal separator. It calls owner.release() afterwards whether or not parsing succeeded.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class PriceInputListener implements DialogInterface.OnClickListener {
    final EditText valueInput;
    final RegFormEditItem owner;

    PriceInputListener(RegFormEditItem regformedititem, EditText edittext) {
        owner = regformedititem;
        valueInput = edittext;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Commas become dots, so "2,5" parses as 2.5.
        String s = valueInput.getText().toString().replace(',', '.');
        try {
            if (Float.parseFloat(s) != owner.quantity) {
                owner.quantity = Float.parseFloat(s);
            }
        } catch (Exception exception) {
            // Unparsable input, including an empty field, keeps the old quantity, shows a toast
            // and reopens the quantity dialog before release runs.
            Toast.makeText(owner.activity, "\u041d\u0435\u0432\u0435\u0440\u043d\u043e \u0432\u0432\u0435\u0434\u0435\u043d\u043e \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435!", Toast.LENGTH_SHORT).show();
            owner.showQuantityDialog();
        }
        owner.release();
    }
}
