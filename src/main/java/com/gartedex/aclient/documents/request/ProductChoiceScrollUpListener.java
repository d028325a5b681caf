/*
 * Click handler that smoothly scrolls the product list toward the row just above the first visible
 * one, one row per tap.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductChoiceScrollUpListener implements View.OnClickListener {

    final ProductChoiceActivity activity;

    ProductChoiceScrollUpListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int i = activity.listView.getFirstVisiblePosition();
        activity.listView.smoothScrollToPosition(i - 1);
    }
}
