package com.gartedex.aclient;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The plus button of a RANGE parameter's dialog: raises the shown number by one, never above
 * maxValue, and moves the seek bar to match.
 */
class IncrementListener implements View.OnClickListener {
   final TextView valueText;
   final int maxValue;
   final SeekBar seekBar;

   IncrementListener(ColumnWidthClickListener owner, TextView valueText, int maxValue, SeekBar seekBar) {
      this.valueText = valueText;
      this.maxValue = maxValue;
      this.seekBar = seekBar;
   }

   @Override
   public void onClick(View view) {
      int current = Integer.parseInt(this.valueText.getText().toString());
      if(current < this.maxValue) {
         int increased = current + 1;
         this.valueText.setText(String.valueOf(increased));
         this.seekBar.setProgress(increased);
      }
   }
}
