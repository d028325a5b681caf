package com.gartedex.aclient;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {
   final ExchangeCancelListener owner;

   ConfirmListener(ExchangeCancelListener owner) {
      this.owner = owner;
   }

   /**
    * Confirming the dialog passes the owner's exchangeTask to ExchangeTask.access$3800.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      ExchangeTask.access$3800(this.owner.exchangeTask);
   }
}
