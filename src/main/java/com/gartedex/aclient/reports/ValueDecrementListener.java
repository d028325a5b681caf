/*
 * Minus button for a width editor: it lowers the number in valueView by one and moves the seek bar
 * to match.
 */
package com.gartedex.aclient.reports;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class ValueDecrementListener implements View.OnClickListener {
    final ColumnWidthAdapter owner;
    final TextView valueView;
    final SeekBar seekBar;

    ValueDecrementListener(ColumnWidthAdapter owner, TextView valueView, SeekBar seekBar) {
        this.owner = owner;
        this.valueView = valueView;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        int value = Integer.parseInt(valueView.getText().toString());
        // The value stops at 0. For example, 5 becomes 4 and the bar moves to widthToProgress(4).
        if (value > 0) {
            value--;
            valueView.setText(String.valueOf(value));
            seekBar.setProgress(owner.widthToProgress(value));
        }
    }
}
