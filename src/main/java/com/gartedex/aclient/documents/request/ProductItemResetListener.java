/*
 * Click handler that delegates to the static ProductItemActivity.resetCount for the activity it
 * was built with.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemResetListener implements View.OnClickListener {

    final ProductItemActivity activity;

    ProductItemResetListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProductItemActivity.resetCount(activity);
    }
}
