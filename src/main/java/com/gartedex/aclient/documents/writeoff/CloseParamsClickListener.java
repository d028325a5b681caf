/*
 * Finishes the params activity on click without saving values or setting a result.
 */
package com.gartedex.aclient.documents.writeoff;

import android.view.View;

class CloseParamsClickListener implements View.OnClickListener {
   final WriteOffParamsActivity activity;

   CloseParamsClickListener(WriteOffParamsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.finish();
   }
}
