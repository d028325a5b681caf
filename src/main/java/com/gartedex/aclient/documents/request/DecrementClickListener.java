/*
 * Lowers a column width shown in a text view by one step and moves the paired seek bar to match.
 * The owning ColumnAdapter converts the width into a seek bar position.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class DecrementClickListener implements android.view.View.OnClickListener {
    private final ColumnAdapter owner;
    private final TextView valueView;
    private final SeekBar seekBar;

    DecrementClickListener(ColumnAdapter owner, TextView valueView, SeekBar seekBar) {
        this.owner = owner;
        this.valueView = valueView;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View view){
        // Text that is not an integer makes parseInt throw NumberFormatException.
        int value = Integer.parseInt(valueView.getText().toString());
        // The value stops at 0. For example, 1 becomes 0, and a further tap changes nothing.
        if (value > 0){
            value--;
            valueView.setText(String.valueOf(value));
            // unscaleWidth converts the width back into a bar position, so the bar and the text
            // agree.
            seekBar.setProgress(owner.unscaleWidth(value));
        }
    }
}
