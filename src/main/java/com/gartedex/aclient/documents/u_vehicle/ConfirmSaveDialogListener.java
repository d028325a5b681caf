/*
 * Dialog button handler built with one row id: on press it marks the list screen as changed,
 * deletes that row, reloads the list and then closes the dialog.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.DialogInterface;

class ConfirmSaveDialogListener implements DialogInterface.OnClickListener {
    final VehicleActivity activity;
    final String recordDataId;

    ConfirmSaveDialogListener(VehicleActivity activity, String recordDataId) {
        this.activity = activity;
        this.recordDataId = recordDataId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.changed = true;
        activity.deleteItem(this.recordDataId);
        activity.loadItems();
        dialogInterface.dismiss();
    }
}
