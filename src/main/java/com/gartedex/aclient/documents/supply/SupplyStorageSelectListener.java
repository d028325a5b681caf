/*
 * Handles a choice in the storage picker: the dialog always closes first, and in read-only mode
 * nothing else happens.
 */
package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

class SupplyStorageSelectListener implements DialogInterface.OnClickListener{
    final SupplyActivity activity;
    final ArrayList storages;

    SupplyStorageSelectListener(SupplyActivity activity, ArrayList storages) {
        this.activity = activity;
        this.storages = storages;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        dialog.dismiss();
        if(activity.readOnly) return;
        // The list is indexed by the position picked in the dialog, so it must hold Strings in the
        // same order as the dialog's entries.
        String selectedItem = (String) storages.get(item);
        Log.v("SupplyActivity", "select storage " + selectedItem);
        // Picking the current storage again changes nothing; a different one is written to the
        // document and shown.
        if(!selectedItem.equals(activity.storageId)) {
            activity.storageId = selectedItem;
            // The new storage is written to the document before its name is shown.
            activity.saveStorageToRecord();
            activity.showStorageName();
        }
    }
}
