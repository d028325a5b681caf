/*
 * Lowers a column width by one, keeping the counter text and the seek bar in step.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class StepDownClickListener implements View.OnClickListener {

    final ColumnWidthAdapter owner;
    final TextView counter;
    final SeekBar bar;

    StepDownClickListener(ColumnWidthAdapter columnWidthAdapter, TextView textView, SeekBar seekBar) {
        owner = columnWidthAdapter;
        counter = textView;
        bar = seekBar;
    }

    @Override
    public void onClick(View view) {
        // The counter text must parse as an integer, or parseInt throws. Values at 0 or below stay
        // unchanged. At "5" the counter shows "4" and the bar moves to widthToProgress(4).
        int parseInt = Integer.parseInt(counter.getText().toString());
        if (parseInt > 0) {
            int i = parseInt - 1;
            counter.setText(String.valueOf(i));
            bar.setProgress(owner.widthToProgress(i));
        }
    }
}
