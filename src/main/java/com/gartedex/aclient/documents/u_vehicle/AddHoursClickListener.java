/*
 * Adds one hour to the item screen's hours value per click and redraws the fields, which can
 * enable the OK button once hours are above zero.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class AddHoursClickListener implements View.OnClickListener {
    final VehicleItemActivity activity;

    AddHoursClickListener(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hours++;
        activity.updateViews();
    }
}
