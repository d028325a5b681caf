/*
 * Raises a width counter by one on each click: the number in the text view is parsed, incremented
 * and written back, then the owning adapter turns the new width into the seek bar's progress.
 */
package com.gartedex.aclient.reports;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class CounterClickListener implements View.OnClickListener {

    final ColumnWidthAdapter owner;
    final TextView counterView;
    final SeekBar seekBar;

    CounterClickListener(ColumnWidthAdapter owner, TextView counterView, SeekBar seekBar) {
        this.owner = owner;
        this.counterView = counterView;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        // The counter text must hold a plain integer, or parseInt throws.
        int width = Integer.parseInt(counterView.getText().toString()) + 1;
        counterView.setText(String.valueOf(width));
        int progress = owner.widthToProgress(width);
        seekBar.setProgress(progress);
    }
}
