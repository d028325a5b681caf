package com.gartedex.aclient;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {
   final CancelClickListener owner;

   ConfirmListener(CancelClickListener owner) {
      this.owner = owner;
   }

   /**
    * Confirming the dialog aborts the owner's exchange task.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.owner.task.abort();
   }
}
