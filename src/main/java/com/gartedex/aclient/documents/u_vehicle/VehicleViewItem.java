package com.gartedex.aclient.documents.u_vehicle;

import android.content.Context;

/**
 * A row of vehicle_views (a variant of one vehicle type) for the view suggestions; toString gives
 * the name the adapter shows.
 */
class VehicleViewItem {
    final String typeId;
    final String viewId;
    final String viewName;

    VehicleViewItem(Context context, String typeId, String viewId, String viewName) {
        this.typeId = typeId;
        this.viewId = viewId;
        this.viewName = viewName;
    }

    @Override
    public String toString() {
        return viewName;
    }
}
