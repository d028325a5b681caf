/*
 * Plus button of ProductItemActivity. It raises temp_count by in_pack when the pack box is
 * checked, otherwise by min_count, then refreshes the prices, with no upper bound.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemIncrementListener implements View.OnClickListener {

    final ProductItemActivity activity;

    ProductItemIncrementListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.packCheckBox.isChecked()) {
            // A min_count of zero or below steps by 1, so 2 becomes 3.
            float step = activity.productItem.getFloat("min_count");
            activity.productItem.put("temp_count", activity.productItem.getFloat("temp_count") + (step > 0 ? step : 1));
        } else {
            activity.productItem.put("temp_count", activity.productItem.getFloat("temp_count") + activity.productItem.getFloat("in_pack"));
        }

        activity.refreshPrices();
    }
}
