/*
 * Builds the product filter dialog: inflates the filter layout, pre-fills its check boxes and
 * price fields from the activity's filterState, and shows it with an apply button backed by
 * ApplyFilterClickListener and a cancel button that only closes it. Nothing is written to
 * filterState here; the widgets go to the apply listener, which reads them when the button is
 * pressed.
 */
package com.gartedex.aclient.documents.writeoff;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartedex.aclient.R;

class ShowFilterDialogClickListener implements View.OnClickListener {
   final WriteOffListActivity activity;

   ShowFilterDialogClickListener(WriteOffListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      ViewGroup group = (ViewGroup)View.inflate(view.getContext(), R.layout.product_choice_filter, (ViewGroup)null);
      CheckBox hideNullRemainsBox = (CheckBox)group.findViewById(R.id.cbHideNullRemains);
      CheckBox hideNullPricesBox = (CheckBox)group.findViewById(R.id.cbHideNullPrices);
      hideNullRemainsBox.setChecked(this.activity.filterState.hideNullRemains);
      hideNullPricesBox.setChecked(this.activity.filterState.hideNullPrices);
      CheckBox priceToBox = (CheckBox)group.findViewById(R.id.cbPriceTo);
      CheckBox priceFromBox = (CheckBox)group.findViewById(R.id.cbPriceFrom);
      EditText priceFromText = (EditText)group.findViewById(R.id.edPriceFrom);
      EditText priceToText = (EditText)group.findViewById(R.id.edPriceTo);
      priceFromBox.setChecked(this.activity.filterState.priceFromChecked);
      priceToBox.setChecked(this.activity.filterState.priceToChecked);
      // Prices are shown as plain integers, so a stored 0 appears as "0" rather than an empty
      // field, and applying it unchanged keeps 0.
      priceFromText.setText(String.valueOf(this.activity.filterState.priceFromValue));
      priceToText.setText(String.valueOf(this.activity.filterState.priceToValue));
      // The themed wrapper gives the dialog the AB_Dialog style.
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), R.style.AB_Dialog));
      builder.setTitle("Фильтр подбора");
      builder.setView(group);
      // Argument order matches ApplyFilterClickListener's constructor, with the price-to text
      // before the price-from text.
      builder.setPositiveButton("Применить", new ApplyFilterClickListener(this, hideNullRemainsBox, hideNullPricesBox, priceFromBox, priceToBox, priceToText, priceFromText));
      builder.setNegativeButton("Отмена", null);
      builder.show();
   }
}
