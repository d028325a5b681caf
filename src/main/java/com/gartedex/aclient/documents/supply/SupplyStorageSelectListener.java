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
        // The dialog closes even in read-only mode, where the choice is then ignored.
        dialog.dismiss();
        if(activity.readOnly) return;
        // The index must follow the order of the storages list passed in.
        String selectedItem = (String) storages.get(item);
        Log.v("SupplyActivity", "select storage " + selectedItem);
        // Picking the current storage again keeps the items; a different one clears and reloads
        // them.
        if(!selectedItem.equals(activity.storageName)) {
            activity.storageName = selectedItem;
            activity.clearItems();
            activity.reloadItems();
        }
    }
}
