/*
 * On a long press, puts forceClose=true into the activity's own intent and then runs back
 * handling; the extra is set first so it is already present while onBackPressed runs.
 */
package com.gartedex.aclient.documents.writeoff;

import android.view.View;

class ForceCloseLongClickListener implements View.OnLongClickListener {
   final WriteOffListActivity activity;

   ForceCloseLongClickListener(WriteOffListActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onLongClick(View view) {
      this.activity.getIntent().putExtra("forceClose", true);
      this.activity.onBackPressed();
      return true;
   }
}
