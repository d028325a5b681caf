/*
 * Dialog button that cancels image loading: it sets the activity's cancelled flag first and then
 * calls stopLoading, so the flag is already set when stopping begins.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class ProductImageCancelListener2 implements DialogInterface.OnClickListener {
    final ProductImageActivity activity;

    ProductImageCancelListener2(ProductImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelled = true;
        activity.stopLoading();
    }
}
