/*
 * Lowers the integer in an EditText by one on each click. The adapter passed to the constructor is
 * not kept.
 */
package com.gartedex.aclient.documents.request;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class QuantityDecrementClickListener implements View.OnClickListener {
    final EditText text;

    QuantityDecrementClickListener(ColumnAdapter adapter, EditText text) {
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        String s = text.getText().toString();

        int value = 0;

        // Empty or non-numeric text counts as 0, so one click writes -1. Text "3" becomes "2", and
        // at "-1" nothing changes.
        try {
            value = !TextUtils.isEmpty(s) ? Integer.valueOf(s) : 0;
        } catch (Exception ignored) {
        }

        // -1 is the lowest value the field can take
        if (value > -1)
            text.setText(String.valueOf(value - 1));
    }
}
