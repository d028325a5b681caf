/*
 * Handles a tap on a row's price-type control by offering a single-choice dialog of price types.
 * Each entry shows its price for the row's product. The position of the tapped row comes from the
 * parent view's tag, and that row becomes the activity's selectedPosition and currentRow. The
 * choice is passed on to DiscountChoiceDialogListener together with the list of price-type keys.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.StringHelper;
import com.gartedex.aclient.AClientApp;
import com.gartedex.aclient.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class PriceTypeClickListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    PriceTypeClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        ProductChoiceActivity.hideKeyboard(this.activity);
        int position = ((Integer) ((View) paramView.getParent()).getTag()).intValue();
        StringHelper.logValue("onPriceTypeClick ", position, "ProductChoiceActivity");
        this.activity.selectedPosition = position;
        this.activity.currentRow = (ProductRow) this.activity.rows.get(position);
        if (this.activity.priceTypeNames.size() == 0) {
            Toast.makeText(this.activity, "Типы цен не заданы!", Toast.LENGTH_SHORT).show();
        } else {
            // Walks the keys in iteration order to find the row's current price type. If no key
            // matches, the first entry is preselected.
            int index = 0;
            int selectedItem = 0;
            String priceTypeName;
            for (Iterator sI = this.activity.priceTypeNames.keySet().iterator(); sI.hasNext(); ) {
                priceTypeName = (String) sI.next();
                if (priceTypeName.equals(this.activity.currentRow.priceTypeId))
                    selectedItem = index;
                index++;
            }
            // The keys are collected in the same order as the labels, so index n of the dialog
            // maps to key n of this list.
            ArrayList arrayList = new ArrayList();
            // The variable priceTypeName is reused here to hold the long currency name shown in
            // every label.
            priceTypeName = AppPreferences.from(this.activity).getCurrencyLong();
            CharSequence[] values = new CharSequence[this.activity.priceTypeNames.size()];
            int i = 0;
            double price;
            for (Map.Entry e : (Set<Map.Entry>) this.activity.priceTypeNames.entrySet()) {
                arrayList.add(e.getKey());
                // The calculated price is narrowed to float. A result of exactly zero falls back
                // to the row's basePrice.
                price = (float) ((AClientApp) this.activity.getApplication()).calculatePrice((String) e.getKey(), this.activity.currentRow.productId, this.activity.storageId);
                if (price == 0.0D)
                    price = this.activity.currentRow.basePrice;
                // For a type named Retail with price 12.5, the label reads "Retail (12.50
                // <currency>)" under Locale.US, so the decimal separator is always a dot.
                values[i] = String.format(Locale.US, "%1$s (%2$2.2f %3$s)", new Object[]{e.getValue(), Double.valueOf(price), priceTypeName});
                i++;
            }
            AlertDialog.Builder ad = new AlertDialog.Builder(this.activity);
            ad.setTitle("Тип цен");
            ad.setSingleChoiceItems(values, selectedItem, new DiscountChoiceDialogListener(this, arrayList));
            ad.show();
        }
    }
}
