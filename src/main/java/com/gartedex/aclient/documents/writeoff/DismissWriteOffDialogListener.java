/*
 * Dialog button handler that only dismisses the dialog; the activity given to the constructor is
 * discarded.
 */
package com.gartedex.aclient.documents.writeoff;

import android.content.DialogInterface;

class DismissWriteOffDialogListener implements DialogInterface.OnClickListener {
   DismissWriteOffDialogListener(WriteOffActivity activity) {
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
