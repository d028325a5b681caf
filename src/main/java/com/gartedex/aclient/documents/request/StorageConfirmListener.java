/*
 * OK handler of the storage warning. It sets the chosen storage on the request, calls
 * cancelChanges with false, then reloads the products, in that order.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

class StorageConfirmListener implements DialogInterface.OnClickListener {

    final StorageChangeWarningListener owner;
    final String storage;

    StorageConfirmListener(StorageChangeWarningListener owner, String storage) {
        this.owner = owner;
        this.storage = storage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.storageId = storage;
        RequestActivity.cancelChanges(owner.activity, false);
        owner.activity.reloadProducts();
    }
}
