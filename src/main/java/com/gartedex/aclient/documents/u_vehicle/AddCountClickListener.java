/*
 * Raises the item count on the item screen by one per click, then redraws its fields and OK button
 * state from that count.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class AddCountClickListener implements View.OnClickListener {
    final VehicleItemActivity activity;

    AddCountClickListener(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.count++;
        activity.updateViews();
    }
}
