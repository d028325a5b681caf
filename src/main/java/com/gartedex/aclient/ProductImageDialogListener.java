package com.gartedex.aclient;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

class ProductImageDialogListener implements DialogInterface.OnClickListener {
    final ProductImageActivity activity;

    ProductImageDialogListener(ProductImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The changes are saved before RESULT_OK is set and the activity finishes; a failed save
        // keeps the screen open.
        if (!ProductImageActivity.saveChanges(activity)) {
            Toast.makeText(activity, "Ошибка сохранения изменений", Toast.LENGTH_LONG).show();
            return;
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
