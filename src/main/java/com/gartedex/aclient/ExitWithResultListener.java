package com.gartedex.aclient;

import android.content.DialogInterface;

/**
 * "Продолжить сохранение": closes the customer form with result 101 although required
 * parameters are empty (they were saved as they are).
 */
class ExitWithResultListener implements DialogInterface.OnClickListener {
    final CustomerValidationCallback callback;

    ExitWithResultListener(CustomerValidationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.setResult(101);
        callback.activity.finish();
    }
}
