package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class SupplyDismissDialogListener implements DialogInterface.OnClickListener {
    final SupplyActivity activity;

    SupplyDismissDialogListener(SupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // "Да" saves the document; the button index is ignored.
        activity.reloadDocument();
    }
}
