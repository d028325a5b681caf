/*
 * Dialog OK handler that copies the checkbox state into the activity's hideNullRemains flag and
 * shows it as the selected state of the given view.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

class CheckBoxDialogListener implements DialogInterface.OnClickListener {
   final CatergoryTreeActivity activity;
   final CheckBox checkBox;
   final View view;

   CheckBoxDialogListener(CatergoryTreeActivity activity, CheckBox checkBox, View view) {
      this.activity = activity;
      this.checkBox = checkBox;
      this.view = view;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.hideNullRemains = this.checkBox.isChecked();
      this.view.setSelected(this.activity.hideNullRemains);
      CatergoryTreeActivity current = this.activity;
      // Products are reloaded only once a list has been loaded. The reload reuses the current
      // category and text filter, so the new flag applies to the same listing.
      if(current.listLoaded) {
         current.loadProductsRest(current.currentCategoryId, current.filterEnabled, current.filterText);
      }

   }
}
