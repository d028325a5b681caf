/*
 * Dialog button handler whose only action is calling the list screen's reload method when the
 * button is pressed.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.DialogInterface;

class ReloadDialogListener implements DialogInterface.OnClickListener {
    final VehicleActivity activity;

    ReloadDialogListener(VehicleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.reload();
    }
}
