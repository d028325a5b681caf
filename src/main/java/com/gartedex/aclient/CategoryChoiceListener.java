/*
 * Multi-choice click listener that does nothing: the constructor drops the activity and onClick
 * ignores every click.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class CategoryChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
   CategoryChoiceListener(CatergoryTreeActivity activity) {
   }

   @Override
   public void onClick(DialogInterface dialog, int which, boolean isChecked) {
   }
}
