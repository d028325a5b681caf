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
        // Removes the confirmed row, marks the document changed and redraws the list and total.
        activity.reloadPending = true;
        activity.deleteProductRows(storageName);
        activity.clearTaskUpdated();
        activity.updateTotalView();
        // The dialog is dismissed only after the total is updated.
        dialog.dismiss();
    }
}
