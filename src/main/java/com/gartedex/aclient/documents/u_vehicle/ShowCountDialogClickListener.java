/*
 * Click handler that opens the item screen's quantity dialog, where a decimal count can be typed
 * instead of stepping by one.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class ShowCountDialogClickListener implements View.OnClickListener {
    final VehicleItemActivity activity;

    ShowCountDialogClickListener(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showCountDialog();
    }
}
