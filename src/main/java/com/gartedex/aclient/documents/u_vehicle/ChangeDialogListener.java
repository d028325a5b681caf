/*
 * Dialog button handler that passes control to the list screen's applyChanges method when the
 * button it is attached to is pressed.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.DialogInterface;

class ChangeDialogListener implements DialogInterface.OnClickListener {
    final VehicleActivity activity;

    ChangeDialogListener(VehicleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.applyChanges();
    }
}
