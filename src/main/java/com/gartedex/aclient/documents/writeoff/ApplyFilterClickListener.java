/*
 * Copies the filter dialog's widget states back into the list activity's shared ProductFilter when
 * the positive button is pressed. It then recomputes whether the filter is active, updates the
 * filter button's selected state, saves the current items and reloads the list. The widgets are
 * the ones ShowFilterDialogClickListener inflated and pre-filled, so the dialog edits a copy of
 * filterState that only this listener writes back.
 */
package com.gartedex.aclient.documents.writeoff;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartedex.aclient.ProductFilter;

class ApplyFilterClickListener implements DialogInterface.OnClickListener {
   final CheckBox hideNullPricesBox;
   final CheckBox hideNullRemainsBox;
   final CheckBox priceFromBox;
   final EditText priceFromText;
   final CheckBox priceToBox;
   final EditText priceToText;
   final ShowFilterDialogClickListener owner;

   /**
    * Parameter order differs from field order: the remains box comes before the prices box, and
    * the price-to text comes before the price-from text, so callers must pass them in exactly this
    * order.
    */
   ApplyFilterClickListener(ShowFilterDialogClickListener owner, CheckBox hideNullRemainsBox, CheckBox hideNullPricesBox, CheckBox priceFromBox, CheckBox priceToBox, EditText priceToText, EditText priceFromText) {
      this.owner = owner;
      this.hideNullRemainsBox = hideNullRemainsBox;
      this.hideNullPricesBox = hideNullPricesBox;
      this.priceFromBox = priceFromBox;
      this.priceToBox = priceToBox;
      this.priceToText = priceToText;
      this.priceFromText = priceFromText;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      ShowFilterDialogClickListener listener = this.owner;
      WriteOffListActivity activity = listener.activity;
      activity.filterState.hideNullRemains = this.hideNullRemainsBox.isChecked();
      activity.filterState.hideNullPrices = this.hideNullPricesBox.isChecked();
      activity.filterState.priceFromChecked = this.priceFromBox.isChecked();
      activity.filterState.priceToChecked = this.priceToBox.isChecked();
      ProductFilter filter = listener.activity.filterState;
      // An empty field counts as 0, e.g. "" gives 0 and "150" gives 150; non-numeric or
      // out-of-range text also counts as 0.
      boolean hasPriceTo = this.priceToText.getText().toString().isEmpty() ^ true;
      int emptyValue = 0;
      int value;
      if (hasPriceTo) {
         try {
            value = Integer.parseInt(this.priceToText.getText().toString());
         } catch (NumberFormatException e) {
            value = emptyValue;
         }
      } else {
         value = 0;
      }

      filter.priceToValue = value;
      filter = listener.activity.filterState;
      if (!this.priceFromText.getText().toString().isEmpty()) {
         try {
            value = Integer.parseInt(this.priceFromText.getText().toString());
         } catch (NumberFormatException e) {
            value = emptyValue;
         }
      } else {
         value = emptyValue;
      }

      filter.priceFromValue = value;
      filter = listener.activity.filterState;
      // filterActive is recomputed from isFilterActive() only after every field has been written,
      // so it reflects the newly applied settings rather than the earlier toggle state.
      filter.filterActive = filter.isFilterActive();
      activity = listener.activity;
      activity.useFilterButton.setSelected(activity.filterState.filterActive);
      // Items are saved before the reload, the same order FilterToggleClickListener uses.
      listener.activity.saveItems();
      listener.activity.reloadItems();
   }
}
