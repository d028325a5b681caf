package com.gartedex.aclient.documents.request;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Raises the integer in a quantity input by one and writes it back as text.
 */
class IncrementClickListener implements View.OnClickListener {
    private final EditText input;

    IncrementClickListener(final ColumnAdapter owner, final EditText input) {
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        String quantity = input.getText().toString();
        // Empty or unparsable text counts as 0. For example, "" or "abc" become 1 and "4" becomes
        // 5.
        int quantityValue = 0;
        try {
            // The check avoids parsing an empty string. The catch covers any other text that is
            // not a number.
            if(!TextUtils.isEmpty(quantity))
                quantityValue = Integer.valueOf(quantity);
        } catch(Exception ex) {}
        quantityValue++;
        input.setText(String.valueOf(quantityValue));
    }
}
