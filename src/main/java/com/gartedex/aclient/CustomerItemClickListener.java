/*
 * Opens the document behind a tapped row of the customer card list.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.classes.ListItem;

class CustomerItemClickListener implements AdapterView.OnItemClickListener {
   final CustomersCardActivity activity;

   CustomerItemClickListener(CustomersCardActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Null items are ignored; any other item must be a TaskHistoryItem, or the cast throws.
      ListItem item = (ListItem)parent.getItemAtPosition(position);
      if(item != null) {
         this.activity.openDocument((TaskHistoryItem)item);
      }

   }
}
