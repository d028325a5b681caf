/*
 * Click handler that delegates to the static ProductItemActivity.saveAndFinish for the activity it
 * was built with.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemSaveListener implements View.OnClickListener {

    final ProductItemActivity activity;

    ProductItemSaveListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProductItemActivity.saveAndFinish(activity);
    }
}
