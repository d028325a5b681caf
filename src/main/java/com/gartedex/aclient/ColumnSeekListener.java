/*
 * Mirrors a seek bar's progress as text while the user drags it.
 */
package com.gartedex.aclient;

import android.widget.SeekBar;
import android.widget.TextView;

class ColumnSeekListener implements SeekBar.OnSeekBarChangeListener {
	final TextView valueView;

	ColumnSeekListener(ColumnWidthClickListener columnWidthClickListener, TextView valueView) {
		this.valueView = valueView;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made from code are ignored, so a programmatic setProgress leaves the label as it
		// is.
		if (!fromUser) return;
		valueView.setText(String.valueOf(progress));
	}
}
