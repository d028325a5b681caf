/*
 * Handles a unit choice in the measure-unit dialog for the activity's current row. It rescales the
 * price by the ratio between the new and old unit and stores the new unit and its id. It then
 * rewrites the measure, weight, price, total and profit cells in priceFormat, refreshes the row
 * and list, and flags pending changes.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import com.gartedex.aclient.MeasureUnit;

import java.util.List;
import java.util.Locale;

class UnitSelectDialogListener implements DialogInterface.OnClickListener {
    final MeasureUnitClickListener host;
    final List items;

    UnitSelectDialogListener(MeasureUnitClickListener host, List items) {
        this.host = host;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        MeasureUnit newUnit = (MeasureUnit) items.get(i);
        MeasureUnit oldUnit = host.activity.currentRow.measureUnit;
        // coeff is the new ratio divided by the old one, or the new ratio alone when the row had
        // no unit; e.g. old ratio 1 and new ratio 12 turn price 2.5 into 30.
        double coeff = newUnit.getRatio();
        if (oldUnit != null)
            coeff = coeff / host.activity.currentRow.measureUnit.getRatio();
        // The unit is swapped only after coeff is taken, since coeff needs the old unit's ratio.
        host.activity.currentRow.measureUnit = newUnit;
        host.activity.currentRow.measureCode = newUnit.getId();

        host.activity.currentRow.price *= coeff;
        host.activity.currentRow.setCellText("measure", newUnit.getName());
        // Weight and totals are recomputed from the row's getters after the unit change; Locale.US
        // keeps a dot as the decimal separator.
        host.activity.currentRow.setCellText("weight", String.format(Locale.US, host.activity.priceFormat, host.activity.currentRow.getWeight()));
        host.activity.currentRow.setCellText("total_weight", String.format(Locale.US, host.activity.priceFormat, host.activity.currentRow.getTotalWeight()));
        host.activity.currentRow.setCellText("price", String.format(Locale.US, host.activity.priceFormat, host.activity.currentRow.price));
        // With zero discount the discounted price cell is left empty.
        host.activity.currentRow.setCellText("price_discount", host.activity.currentRow.discount != 0 ? String.format(Locale.US, host.activity.priceFormat, host.activity.currentRow.getDiscountPrice()) : "");
        host.activity.currentRow.setCellText("total_price", String.format(Locale.US, host.activity.priceFormat, host.activity.currentRow.getTotalPrice()));
        host.activity.currentRow.setCellText("markup", String.format(Locale.US, host.activity.priceFormat, host.activity.currentRow.getMarkup()));
        host.activity.currentRow.setCellText("sumProfit", String.format(Locale.US, host.activity.priceFormat, host.activity.currentRow.getSumProfit()));
        host.activity.currentRow.setCellText("totalProfit", String.format(Locale.US, host.activity.priceFormat, host.activity.currentRow.getTotalProfit()));
        host.activity.currentRow.refresh();

        host.activity.refreshList();
        host.activity.hasPendingChanges = true;
    }
}
