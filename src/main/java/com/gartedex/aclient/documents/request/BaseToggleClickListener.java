package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.CompoundButton;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductChoiceItem;
import com.gartedex.aclient.ReportCell;
import com.gartedex.aclient.classes.BaseProductItem;

import b.a.a.a.a_2;

import java.util.Locale;

/**
 * Toggles a product-choice row and refreshes its price cells.
 */
class BaseToggleClickListener  implements View.OnClickListener {
    private final ProductChoiceActivity activity;

    BaseToggleClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view){
        ProductChoiceActivity.resetSelection(activity);
        // The tag is on the toggle itself, not its parent row, and must be an Integer.
        int idx = (int)view.getTag();

        a_2.b("onOfBaseColClick ", idx, "ProductChoiceActivity");
        activity.selectedIndex = idx;
        activity.selectedItem = (CommonClasses.ProductChoiceItem) activity.items.get(idx);

        // The row's selection follows the toggle's checked state.
        activity.selectedItem.selected = ((CompoundButton)view).isChecked();

        // скидка
        ReportCell cellObj = activity.selectedItem.findCell("price_discount");
        if (cellObj != null)
            cellObj.text = activity.selectedItem.discountPercent == 0 ? "" : String.format(Locale.US, activity.priceFormat, ((BaseProductItem) activity.selectedItem).priceAfterDiscount());
        // сумма скидки на товар
        cellObj = activity.selectedItem.findCell("total_price_d");
        if (cellObj != null)
            cellObj.text = activity.selectedItem.discountPercent == 0 ? "" : String.format(Locale.US, activity.priceFormat, ((BaseProductItem) activity.selectedItem).totalDiscounted());

        // наценка
        cellObj = activity.selectedItem.findCell("markup");
        if (cellObj != null)
            cellObj.text = String.format(Locale.US, activity.priceFormat, activity.selectedItem.discountedPrice());

        // сумма прибыли
        cellObj = activity.selectedItem.findCell("sumProfit");
        if (cellObj != null)
            cellObj.text = String.format(Locale.US, activity.priceFormat, activity.selectedItem.calcTax());

        // сумма прибыли по позиции
        cellObj = activity.selectedItem.findCell("totalProfit");
        if (cellObj != null)
            cellObj.text = String.format(Locale.US, activity.priceFormat, activity.selectedItem.totalTax());

        // Cells are filled from current values before recalculate runs.
        activity.selectedItem.recalculate();
        activity.refreshList();
        // dirty marks unsaved changes.
        activity.dirty = true;
    }
}
