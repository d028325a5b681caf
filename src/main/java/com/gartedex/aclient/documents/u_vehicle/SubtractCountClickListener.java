/*
 * Lowers the item count by one per click and clamps it at zero, so a count of 0.5 ends at 0 rather
 * than -0.5, then redraws the screen.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class SubtractCountClickListener implements View.OnClickListener {
    final VehicleItemActivity activity;

    SubtractCountClickListener(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.count > 0) activity.count--;
        if (activity.count < 0) activity.count = 0;
        activity.updateViews();
    }
}
