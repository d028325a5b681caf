/*
 * Hands a CancelParamsCallback to the params activity's runTask, so saving and closing happen
 * inside that task and not directly in the click.
 */
package com.gartedex.aclient.documents.writeoff;

import android.view.View;

class SaveParamsClickListener implements View.OnClickListener {
   final WriteOffParamsActivity activity;

   SaveParamsClickListener(WriteOffParamsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.runTask(new CancelParamsCallback(this));
   }
}
