/*
 * Clears the chosen vehicle type together with its dependent variant, blanks both inputs and
 * redraws the screen, which turns the OK button off because a type is required.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class ClearTypeClickListener implements View.OnClickListener {
    final VehicleItemActivity activity;

    ClearTypeClickListener(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectedType = null;
        activity.selectedView = null;
        activity.vehicleTypeInput.setText("");
        // The variant input is locked until a type is chosen again, since variants are only loaded
        // for a selected type.
        activity.vehicleViewInput.setEnabled(false);
        activity.vehicleViewInput.setText("");
        activity.vehicleViewInput.clearFocus();
        activity.updateViews();
    }
}
