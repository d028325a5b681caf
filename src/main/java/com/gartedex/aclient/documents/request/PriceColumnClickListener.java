/*
 * Selects the client price cell of the product row whose position is stored as an Integer tag on
 * the clicked view's parent, then hands the selection to selectCell.
 */
package com.gartedex.aclient.documents.request;

import com.gartedex.aclient.StringHelper;
import android.view.View;

import com.gartedex.aclient.CommonClasses;

class PriceColumnClickListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    PriceColumnClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) ((View) v.getParent()).getTag();
        StringHelper.logValue("onPriceClientkColClick ", position, "ProductChoiceActivity");
        String oldValue = "";
        // The old value is read before currentRow changes, so it comes from the previously
        // selected row; with no prior selection it stays empty.
        if (activity.currentRow != null && activity.selectedCell != null) {
            oldValue = activity.currentRow.getFieldValue((String) activity.selectedCell.getTag());
        }

        activity.selectedPosition = position;
        activity.currentRow = (ProductRow) activity.rows.get(position);
        ProductChoiceActivity.selectCell(activity, v, "price_client", oldValue);
    }
}
