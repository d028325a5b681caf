/*
 * Click handler that asks ProductChoiceActivity to reload its products, the same call
 * ProductChoiceRefreshListener makes.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductChoiceLoadListener implements View.OnClickListener {

    final ProductChoiceActivity activity;

    ProductChoiceLoadListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.reloadProducts();
    }
}
