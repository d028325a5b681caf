/*
 * Toggles the selected state of one product row in the choice list from its checkbox. The tapped
 * row becomes the activity's shared selectedPosition and currentRow. Its price cells for discount,
 * markup and profit are rewritten, the row is recalculated, the list is redrawn and the activity
 * is marked as changed.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.CompoundButton;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductChoiceItem;
import com.gartedex.aclient.ReportCell;
import com.gartedex.aclient.classes.BaseProductItem;

import com.gartedex.aclient.StringHelper;

import java.util.Locale;

class BaseToggleClickListener  implements View.OnClickListener {
    private final ProductChoiceActivity activity;

    BaseToggleClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view){
        ProductChoiceActivity.hideKeyboard(activity);
        // The checkbox's tag holds the row's index in activity.rows.
        int idx = (int)view.getTag();

        StringHelper.logValue("onOfBaseColClick ", idx, "ProductChoiceActivity");
        // The selection fields are shared with the other column listeners, so they must be set
        // before currentRow is read below.
        activity.selectedPosition = idx;
        activity.currentRow = (ProductRow) activity.rows.get(idx);

        // The checkbox's checked state becomes the row's selected flag.
        activity.currentRow.selected = ((CompoundButton)view).isChecked();

        // скидка
        ReportCell cellObj = activity.currentRow.findCell("price_discount");
        if (cellObj != null)
            cellObj.text = activity.currentRow.discount == 0 ? "" : String.format(Locale.US, activity.priceFormat, activity.currentRow.getDiscountPrice());
        // сумма скидки на товар
        cellObj = activity.currentRow.findCell("total_price_d");
        if (cellObj != null)
            cellObj.text = activity.currentRow.discount == 0 ? "" : String.format(Locale.US, activity.priceFormat, activity.currentRow.getDiscountTotal());

        // наценка
        cellObj = activity.currentRow.findCell("markup");
        if (cellObj != null)
            cellObj.text = String.format(Locale.US, activity.priceFormat, activity.currentRow.getMarkup());

        // сумма прибыли
        cellObj = activity.currentRow.findCell("sumProfit");
        if (cellObj != null)
            cellObj.text = String.format(Locale.US, activity.priceFormat, activity.currentRow.getSumProfit());

        // сумма прибыли по позиции
        cellObj = activity.currentRow.findCell("totalProfit");
        if (cellObj != null)
            cellObj.text = String.format(Locale.US, activity.priceFormat, activity.currentRow.getTotalProfit());

        // Recalculation and refreshList come after the cell texts are set, so the redrawn list
        // shows them.
        activity.currentRow.recalculate();
        activity.refreshList();
        activity.hasPendingChanges = true;
    }
}
