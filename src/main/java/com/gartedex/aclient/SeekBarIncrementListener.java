/*
 * Plus button for a column width: reads the label as an integer, adds one and writes it back. It
 * then moves the seek bar to the matching progress through the adapter, so a label of 12 becomes
 * 13.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class SeekBarIncrementListener implements View.OnClickListener {
	final SeekBar bar;
	final TextView label;
	final ColumnWidthAdapter owner;
	SeekBarIncrementListener(ColumnWidthAdapter owner, TextView label, SeekBar bar) {
		this.owner = owner;
		this.label = label;
		this.bar = bar;
	}
	
	public void onClick(View v) {
		int width = Integer.parseInt(label.getText().toString()) + 1;
		label.setText(String.valueOf(width));
		bar.setProgress(owner.widthToProgress(width));
	}
}
