package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class SupplyDismissDialogListener implements DialogInterface.OnClickListener {
    final SupplyActivity activity;

    SupplyDismissDialogListener(SupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button this listener is attached to discards; the button index is ignored.
        activity.discardChanges();
    }
}
