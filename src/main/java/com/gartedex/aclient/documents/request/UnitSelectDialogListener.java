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
        MeasureUnit oldUnit = host.activity.currentItem.measureUnit;
        // Price scales by the ratio of the new and old coefficients. Old 1 and new 10 give coeff
        // 10, so price 5 becomes 50. With no previous unit, the new coefficient is used as is.
        double coeff = newUnit.getRatio();
        if (oldUnit != null)
            coeff = coeff / host.activity.currentItem.measureUnit.getRatio();
        // The unit and price change before the getters below, so every column is recomputed from
        // the new values.
        host.activity.currentItem.measureUnit = newUnit;
        host.activity.currentItem.measureCode = newUnit.getId();

        host.activity.currentItem.price *= coeff;
        host.activity.currentItem.setColumnValue("measure", newUnit.getName());
        // Locale.US keeps the decimal point regardless of the device locale.
        host.activity.currentItem.setColumnValue("weight", String.format(Locale.US, host.activity.numberFormat, host.activity.currentItem.getWeight()));
        host.activity.currentItem.setColumnValue("total_weight", String.format(Locale.US, host.activity.numberFormat, host.activity.currentItem.getTotalWeight()));
        host.activity.currentItem.setColumnValue("price", String.format(Locale.US, host.activity.numberFormat, host.activity.currentItem.price));
        // price_discount stays empty when discount is 0.
        host.activity.currentItem.setColumnValue("price_discount", host.activity.currentItem.discount != 0 ? String.format(Locale.US, host.activity.numberFormat, host.activity.currentItem.getDiscountPrice()) : "");
        host.activity.currentItem.setColumnValue("total_price", String.format(Locale.US, host.activity.numberFormat, host.activity.currentItem.getTotalPrice()));
        host.activity.currentItem.setColumnValue("markup", String.format(Locale.US, host.activity.numberFormat, host.activity.currentItem.getMarkup()));
        host.activity.currentItem.setColumnValue("sumProfit", String.format(Locale.US, host.activity.numberFormat, host.activity.currentItem.getSumProfit()));
        host.activity.currentItem.setColumnValue("totalProfit", String.format(Locale.US, host.activity.numberFormat, host.activity.currentItem.getTotalProfit()));
        // The item's own row is redrawn first, then the whole screen is refreshed.
        host.activity.currentItem.updateView();

        host.activity.refreshView();
        // Marks the document as changed.
        host.activity.modified = true;
    }
}
