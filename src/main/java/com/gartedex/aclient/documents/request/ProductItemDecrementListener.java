/*
 * Minus button of ProductItemActivity. It lowers temp_count by in_pack when the pack box is
 * checked, otherwise by min_count, then refreshes the prices.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemDecrementListener implements View.OnClickListener {

    final ProductItemActivity activity;

    ProductItemDecrementListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        float count;
        if (!activity.packCheckBox.isChecked()) {
            float step = activity.productItem.getFloat("min_count");
            // A min_count of zero or below falls back to a step of 1.
            count = activity.productItem.getFloat("temp_count") - (step > 0 ? step : 1);
        } else {
            count = activity.productItem.getFloat("temp_count") - activity.productItem.getFloat("in_pack");
        }

        // The count is clamped at 0. For example, temp_count 3 with in_pack 5 gives -2, so 0 is
        // stored.
        activity.productItem.put("temp_count", count >= 0 ? (Number) count : (Number) 0);
        activity.refreshPrices();
    }
}
