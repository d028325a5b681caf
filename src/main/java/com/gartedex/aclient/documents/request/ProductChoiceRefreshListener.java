/*
 * Click handler that reloads ProductChoiceActivity's products, doing the same as
 * ProductChoiceLoadListener.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductChoiceRefreshListener implements View.OnClickListener {

    final ProductChoiceActivity activity;

    ProductChoiceRefreshListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.reloadProducts();
    }
}
