/*
 * Task that saves item changes through saveItemChanges, whose boolean becomes execute's result. It
 * then opens WriteOffParamsActivity for a result with request code 0, passing the record id and
 * the read-only flag. onFinished ignores the result flag and opens the screen either way.
 */
package com.gartedex.aclient.documents.writeoff;

import android.content.Intent;

import com.gartedex.aclient.Toggleable;

class OpenParamsCallback implements Toggleable {
   final WriteOffActivity activity;

   OpenParamsCallback(WriteOffActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFinished(boolean result) {
      Intent intent = new Intent(this.activity.getBaseContext(), WriteOffParamsActivity.class);
      intent.putExtra("id_record", this.activity.recordId);
      intent.putExtra("readOnly", this.activity.readOnly);
      this.activity.startActivityForResult(intent, 0);
   }

   @Override
   public boolean execute() {
      return this.activity.saveItemChanges();
   }
}
