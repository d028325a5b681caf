package com.gartedex.aclient.documents.u_vehicle;

import android.content.Context;

/**
 * A row of vehicle_types for the type suggestions; toString gives the name the adapter shows.
 */
class VehicleTypeItem {
    final String typeId;
    final String typeName;

    VehicleTypeItem(Context context, String typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
