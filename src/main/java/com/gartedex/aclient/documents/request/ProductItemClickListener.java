/*
 * Opens the price type dialog of the product item screen when the view is tapped.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemClickListener  implements View.OnClickListener {
    private final ProductItemActivity activity;

    ProductItemClickListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProductItemActivity.showPriceTypeDialog(activity);
    }
}
