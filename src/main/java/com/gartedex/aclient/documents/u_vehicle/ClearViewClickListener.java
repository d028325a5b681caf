/*
 * Drops only the chosen variant and blanks its input, leaving the type in place; the variant is
 * optional, so OK stays enabled if type, count and hours allow it.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class ClearViewClickListener implements View.OnClickListener {
    final VehicleItemActivity activity;

    ClearViewClickListener(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectedView = null;
        activity.vehicleViewInput.setText("");
        activity.updateViews();
    }
}
