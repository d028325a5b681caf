/*
 * On a long press, shows the edit_filter string as a hint at the pressed view; returning true
 * consumes the long click, so no regular click follows.
 */
package com.gartedex.aclient.documents.writeoff;

import android.view.Gravity;
import android.view.View;

import com.gartedex.aclient.R;

import com.gartedex.aclient.StringHelper;

class EditFilterTooltipListener implements View.OnLongClickListener {
   EditFilterTooltipListener(WriteOffListActivity activity) {
   }

   @Override
   public boolean onLongClick(View view) {
      StringHelper.showHint(view, R.string.edit_filter, Gravity.NO_GRAVITY);
      return true;
   }
}
