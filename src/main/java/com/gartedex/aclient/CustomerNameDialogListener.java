package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Ок of a RANGE parameter's dialog: the chosen number becomes the button's text, which
 * ExchangeHelper.readViewValue reads back as the parameter's value.
 */
class CustomerNameDialogListener implements DialogInterface.OnClickListener {
   final ColumnWidthClickListener owner;
   final TextView valueText;

   CustomerNameDialogListener(ColumnWidthClickListener owner, TextView valueText) {
      this.owner = owner;
      this.valueText = valueText;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      owner.button.setText(valueText.getText());
   }
}
