/*
 * Save step and follow-up for the customer info screen. execute saves the parameters and clears
 * isEdited whatever the save returned, and onFinished acts on whether validation passed.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;

class CustomerValidationCallback implements Toggleable {
   final CusromersInfoActivity activity;

   CustomerValidationCallback(CusromersInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFinished(boolean valid) {
      // Valid data closes the screen with result code 101. Otherwise a notice reports missing
      // required parameters; its positive button has no listener, so it only closes the dialog.
      if(valid) {
         this.activity.setResult(101);
         this.activity.finish();
      } else {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         builder.setTitle("Уведомление");
         builder.setMessage("Не были заполнены обязательные параметры!");
         builder.setPositiveButton("Заполнить", null);
         builder.setNegativeButton("Продолжить сохранение", new ExitWithResultListener(this));
         builder.show();
      }

   }

   @Override
   public boolean execute() {
      boolean result = this.activity.saveParams();
      this.activity.isEdited = false;
      return result;
   }
}
