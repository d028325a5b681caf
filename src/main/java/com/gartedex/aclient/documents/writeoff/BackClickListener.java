/*
 * Sends a view click to the list activity's onBackPressed, so the on-screen back control takes the
 * same path as the hardware back key.
 */
package com.gartedex.aclient.documents.writeoff;

import android.view.View;

class BackClickListener implements View.OnClickListener {
   final WriteOffListActivity activity;

   BackClickListener(WriteOffListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.onBackPressed();
   }
}
