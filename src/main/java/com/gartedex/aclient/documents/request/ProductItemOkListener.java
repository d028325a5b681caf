/*
 * Opens the similar products view of the product item screen when the dialog button is pressed.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class ProductItemOkListener implements DialogInterface.OnClickListener {
    private final ProductItemActivity activity;

    ProductItemOkListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openSimilarProducts();
    }
}
