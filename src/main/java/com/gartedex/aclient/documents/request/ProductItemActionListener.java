/*
 * A click on the product item screen's action control opens the count dialog through the
 * activity's static showCountDialog.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemActionListener implements View.OnClickListener {
    final ProductItemActivity activity;

    ProductItemActionListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProductItemActivity.showCountDialog(activity);
    }
}
