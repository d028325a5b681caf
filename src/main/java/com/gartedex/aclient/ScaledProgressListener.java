/*
 * Seek bar listener that shows the column width for the current progress in a TextView, converted
 * by ColumnWidthAdapter.progressToWidth.
 */
package com.gartedex.aclient;

import android.widget.SeekBar;
import android.widget.TextView;

// слушатель изменения ширины колонки
class ScaledProgressListener implements SeekBar.OnSeekBarChangeListener
{
	final ColumnWidthAdapter scaler;
	final TextView view;

	ScaledProgressListener(ColumnWidthAdapter adapter, TextView tw)
	{
		scaler = adapter;
		view = tw;
	}		

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromTouch)
	{
		// Only user drags update the label; programmatic progress changes are ignored.
		if (!fromTouch)
		{
			return;
		}
		view.setText(String.valueOf(scaler.progressToWidth(value)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}	
}
