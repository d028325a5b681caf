/*
 * Plus button beside a column's value: it raises the label's integer by one and moves the seek bar
 * to owner.unscaleWidth of the new value so the two agree.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class QuantityIncrementListener implements View.OnClickListener {
    final ColumnAdapter owner;
    final TextView label;
    final SeekBar seekBar;

    QuantityIncrementListener(ColumnAdapter owner, TextView label, SeekBar seekBar) {
        this.owner = owner;
        this.label = label;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        // The label must hold a plain integer, for example "120" becomes "121".
        int value = Integer.parseInt(label.getText().toString());
        label.setText(String.valueOf(++value));
        seekBar.setProgress(owner.unscaleWidth(value));
    }
}
