/*
 * On click, applies the current sort rule again through updateSortToggle and then reloads the list
 * items, in that order.
 */
package com.gartedex.aclient.documents.writeoff;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
   final WriteOffListActivity activity;

   RefreshClickListener(WriteOffListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      WriteOffListActivity activity = this.activity;
      int sortMode = activity.sortState.sortRule;
      activity.updateSortToggle(sortMode);
      this.activity.reloadItems();
   }
}
