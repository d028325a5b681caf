package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class SupplyConfirmDialogListener implements DialogInterface.OnClickListener {
    final SupplyActivity activity;

    SupplyConfirmDialogListener(SupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored; "Нет" leaves without saving the changes.
        activity.saveAndFinish();
    }
}
