/*
 * Copies the seek bar position into the width text view, converted into a width by the owning
 * ColumnAdapter.
 */
package com.gartedex.aclient.documents.request;

import android.widget.SeekBar;
import android.widget.TextView;

class QuantitySeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    private final ColumnAdapter owner;
    private final TextView valueView;

    QuantitySeekBarListener(ColumnAdapter owner, TextView valueView) {
        this.owner = owner;
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as the decrement button's setProgress, are ignored, so the
        // exact text set there is not overwritten.
        if (!fromUser) return;
        // scaleWidth turns the bar position into the width that is shown.
        valueView.setText(String.valueOf(owner.scaleWidth(progress)));
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

    }
}
