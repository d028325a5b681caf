package com.gartedex.aclient;

import android.app.Activity;
import android.content.DialogInterface;

class ProductImageDialogListener implements DialogInterface.OnClickListener {
    final ProductImageActivity activity;

    ProductImageDialogListener(ProductImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The changes are saved before RESULT_OK is set and the activity finishes.
        ProductImageActivity.saveChanges(activity);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
