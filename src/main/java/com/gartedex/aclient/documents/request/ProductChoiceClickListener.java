/*
 * On click, re-applies the current row's count through onTextChanged, but only when both a row and
 * a cell are selected; otherwise it does nothing.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductChoiceClickListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    ProductChoiceClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        if ((this.activity.currentRow != null) && (this.activity.selectedCell != null))
            ProductChoiceActivity.onTextChanged(this.activity, String.valueOf(this.activity.currentRow.count));
    }
}
