/*
 * Handles a tap on a rest cell in the product choice list. It makes the tapped row current and
 * passes the cell to ProductChoiceActivity.selectCell with the field name temp_rest.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.StringHelper;

class RestColumnClickListener implements View.OnClickListener {

    final ProductChoiceActivity activity;

    RestColumnClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        View parent = (View) view.getParent();
        int i = (Integer) parent.getTag();
        StringHelper.logValue("onRestColClick ", i, "ProductChoiceActivity");
        // This is read from the previous row and cell before they are replaced, and it is an empty
        // string when either is null.
        String restValue = activity.currentRow != null && activity.selectedCell != null ? activity.currentRow.getFieldValue((String) activity.selectedCell.getTag()) : "";
        activity.selectedPosition = i;
        activity.currentRow = (ProductRow) activity.rows.get(i);
        ProductChoiceActivity.selectCell(activity, view, "temp_rest", restValue);
    }
}
