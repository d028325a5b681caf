/*
 * Dialog button handler that only dismisses the dialog; the activity passed to the constructor is
 * not kept.
 */
package com.gartedex.aclient.documents.writeoff;

import android.content.DialogInterface;

class DismissListDialogListener implements DialogInterface.OnClickListener {
   DismissListDialogListener(WriteOffListActivity activity) {
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
