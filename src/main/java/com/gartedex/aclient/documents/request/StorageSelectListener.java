/*
 * Applies a storage picked from a list dialog. A different id is stored, marks the request
 * modified, calls cancelChanges with false and reloads the products.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import java.util.ArrayList;

class StorageSelectListener implements DialogInterface.OnClickListener {

    final RequestActivity activity;
    final ArrayList storages;

    StorageSelectListener(RequestActivity activity, ArrayList storages) {
        this.activity = activity;
        this.storages = storages;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // A pick made while the activity is loading is ignored after the dialog closes.
        if (activity.loading) {
            return;
        }

        String storageId = (String) storages.get(which);

        // Picking the current storage changes nothing and triggers no reload.
        if (!storageId.equals(activity.storageId)) {
            activity.storageId = storageId;
            activity.requestModified = true;
            RequestActivity.cancelChanges(activity, false);
            activity.reloadProducts();
        }
    }
}
