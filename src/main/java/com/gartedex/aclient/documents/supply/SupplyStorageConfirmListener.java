package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class SupplyStorageConfirmListener  implements DialogInterface.OnClickListener {
    final SupplyActivity activity;
    final String storageName;

    SupplyStorageConfirmListener(SupplyActivity activity, String storageName) {
        this.activity = activity;
        this.storageName = storageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Marks the document changed; the storage picker clears and reloads instead.
        activity.dataChanged = true;
        activity.applyStorage(storageName);
        activity.refreshItems();
        activity.updateTitle();
        // The dialog is dismissed only after the title is updated.
        dialog.dismiss();
    }
}
