/*
 * Shows the description of a product row from the choice list in a closable dialog. The row that
 * holds the tapped cell also becomes the activity's shared current row and selected position.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.view.View;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductChoiceItem;

import com.gartedex.aclient.StringHelper;

class DescriptionColumnClickListener implements View.OnClickListener {
    private final ProductChoiceActivity activity;

    DescriptionColumnClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view){
        ProductChoiceActivity.hideKeyboard(activity);
        // The index tag is on the parent row view, not on the tapped cell.
        View row = (View)view.getParent();
        int idx = (int)row.getTag();

        StringHelper.logValue("onDescriptionColClick ", idx, "ProductChoiceActivity");
        // The selection moves to this row even though the dialog only reads it.
        activity.selectedPosition = idx;
        activity.currentRow = (ProductRow) activity.rows.get(idx);

        // Unlike the request screen's description dialog, no themed context wrapper is used here.
        AlertDialog.Builder adb = new AlertDialog.Builder(view.getContext());
        adb.setTitle("Описание");
        adb.setMessage(activity.currentRow.description);
        adb.setNegativeButton("Закрыть", null);
        adb.show();
    }
}
