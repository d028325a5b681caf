/*
 * A Toggleable task for the params screen: execute saves the activity's values and always returns
 * true, then onFinished sets RESULT_CANCELED and finishes the activity whatever the result flag
 * is.
 */
package com.gartedex.aclient.documents.writeoff;

import android.app.Activity;
import com.gartedex.aclient.Toggleable;

class CancelParamsCallback implements Toggleable {
   final SaveParamsClickListener owner;

   CancelParamsCallback(SaveParamsClickListener owner) {
      this.owner = owner;
   }

   @Override
   public void onFinished(boolean result) {
      this.owner.activity.setResult(Activity.RESULT_CANCELED);
      this.owner.activity.finish();
   }

   @Override
   public boolean execute() {
      this.owner.activity.saveValues();
      return true;
   }
}
