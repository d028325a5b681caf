/*
 * Closes ProductImageActivity whenever the dialog it listens to is cancelled, for example by the
 * back key or a tap outside it.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class ProductImageCancelListener implements DialogInterface.OnCancelListener {
    final ProductImageActivity activity;

    ProductImageCancelListener(ProductImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
