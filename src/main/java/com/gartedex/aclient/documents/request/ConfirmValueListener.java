/*
 * Handles the delete confirmation button: it marks the request modified, deletes the product
 * identified by the stored value, reloads the product list and closes the dialog.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class ConfirmValueListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;
    final String value;

    ConfirmValueListener(RequestActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestModified = true;
        RequestActivity.deleteProduct(activity, value);
        activity.reloadProducts();
        dialog.dismiss();
    }
}
