/*
 * Opens RealizationActivity for the tapped row of the realizations list.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class RealizationClickListener implements AdapterView.OnItemClickListener {
   final RealizationsActivity activity;

   RealizationClickListener(RealizationsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Each list item must be a RealizationItem. Its rowId goes to the new screen as the
      // "id_record" extra.
      RealizationItem item = (RealizationItem)parent.getItemAtPosition(position);
      Intent intent = new Intent(view.getContext(), RealizationActivity.class);
      intent.putExtra("id_record", item.rowId);
      this.activity.startActivity(intent);
   }
}
