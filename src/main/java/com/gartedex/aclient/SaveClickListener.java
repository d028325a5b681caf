/*
 * Save button of the task screen. It clears the changed flag, gathers the edits, saves the task,
 * then finishes with RESULT_OK and the task date in the "date" extra.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SaveClickListener implements View.OnClickListener {
   final TaskActivity activity;

   SaveClickListener(TaskActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.changed = false;
      this.activity.collectChanges();
      this.activity.saveTask();
      this.activity.setResult(Activity.RESULT_OK, (new Intent()).putExtra("date", this.activity.task.date));
      this.activity.finish();
   }
}
