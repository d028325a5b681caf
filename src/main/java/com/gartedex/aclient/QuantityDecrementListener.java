/*
 * Minus button for a number shown in a TextView and mirrored by a SeekBar; the owner passed in is
 * not kept.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class QuantityDecrementListener implements View.OnClickListener {
   final TextView valueText;
   final int minValue;
   final SeekBar seekBar;

   QuantityDecrementListener(ColumnWidthClickListener owner, TextView valueText, int minValue, SeekBar seekBar) {
      this.valueText = valueText;
      this.minValue = minValue;
      this.seekBar = seekBar;
   }

   @Override
   public void onClick(View view) {
      // The text must hold a plain integer, and nothing changes at the minimum. With minValue 1,
      // "5" becomes "4" and the bar moves to 4, while "1" stays.
      int current = Integer.parseInt(this.valueText.getText().toString());
      if(current > this.minValue) {
         int decreased = current - 1;
         this.valueText.setText(String.valueOf(current - 1));
         this.seekBar.setProgress(decreased);
      }

   }
}
