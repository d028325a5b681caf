/*
 * Task for the params screen: execute saves the values and returns true. onFinished sets
 * RESULT_CANCELED only when the activity's changed flag is set, and then finishes the activity in
 * every case.
 */
package com.gartedex.aclient.documents.writeoff;

import android.app.Activity;
import com.gartedex.aclient.Toggleable;

class ParamsCallback implements Toggleable {
   final WriteOffParamsActivity activity;

   ParamsCallback(WriteOffParamsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFinished(boolean result) {
      WriteOffParamsActivity activity = this.activity;
      if (activity.changed) {
         activity.setResult(Activity.RESULT_CANCELED);
      }

      this.activity.finish();
   }

   @Override
   public boolean execute() {
      this.activity.saveValues();
      return true;
   }
}
