/*
 * Mirrors seek-bar drags into valueView as a width converted by progressToWidth; the touch start
 * and stop callbacks do nothing.
 */
package com.gartedex.aclient.reports;

import android.widget.SeekBar;
import android.widget.TextView;

class ValueSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ColumnWidthAdapter owner;
    final TextView valueView;

    ValueSeekBarListener(ColumnWidthAdapter owner, TextView valueView) {
        this.owner = owner;
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as setProgress from ValueDecrementListener, are ignored so
        // that the text set there is not overwritten.
        if (!fromUser)
            return;

        valueView.setText(String.valueOf(owner.progressToWidth(progress)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
