/*
 * Flips the shared filter's active flag on each click and mirrors the new value on the filter
 * button's selected state.
 */
package com.gartedex.aclient.documents.writeoff;

import android.view.View;

import com.gartedex.aclient.ProductFilter;

class FilterToggleClickListener implements View.OnClickListener {
   final WriteOffListActivity activity;

   FilterToggleClickListener(WriteOffListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      ProductFilter filter = this.activity.filterState;
      // XOR with true toggles the flag. Saving and reloading happen only when isFilterActive() is
      // true afterwards, so switching the filter off leaves the current list unchanged until
      // another reload.
      filter.filterActive ^= true;
      this.activity.useFilterButton.setSelected(filter.filterActive);
      if (this.activity.filterState.isFilterActive()) {
         this.activity.saveItems();
         this.activity.reloadItems();
      }

   }
}
