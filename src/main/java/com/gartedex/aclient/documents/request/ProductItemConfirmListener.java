/*
 * Saves the product item and closes its screen when the dialog button is confirmed.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class ProductItemConfirmListener  implements DialogInterface.OnClickListener {
    private final ProductItemActivity activity;

    ProductItemConfirmListener(ProductItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProductItemActivity.saveAndFinish(activity);
    }
}
