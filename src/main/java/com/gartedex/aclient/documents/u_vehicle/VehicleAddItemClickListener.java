/*
 * Opens the item editor for a new line of the current document, passing the document, customer and
 * address ids from the list screen.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.Intent;
import android.view.View;

// добавим новую строку
class VehicleAddItemClickListener implements View.OnClickListener {
    final VehicleActivity activity;

    VehicleAddItemClickListener(VehicleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), VehicleItemActivity.class);
        intent.putExtra("id_record", activity.recordId);
        intent.putExtra("id_customer", activity.customerId);
        intent.putExtra("id_address", activity.addressId);
        // No id_record_data extra is sent, so the editor's loadRecord returns early and saveItem
        // inserts instead of updating; request code 0 is the same one used for opening an existing
        // row.
        activity.startActivityForResult(intent, 0);
    }
}
