/*
 * Opens the item editor for the tapped row of the list, passing that row's id as id_record_data so
 * the editor loads and later updates it, together with the document, customer and address ids held
 * by the list screen.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.VehicleRecordItem;

class VehicleRecordItemClickListener implements AdapterView.OnItemClickListener {
    final VehicleActivity activity;

    VehicleRecordItemClickListener(VehicleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        VehicleRecordItem item = (VehicleRecordItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(view.getContext(), VehicleItemActivity.class);
        intent.putExtra("id_record_data", item.recordId);
        intent.putExtra("id_record", activity.recordId);
        intent.putExtra("id_customer", activity.customerId);
        intent.putExtra("id_address", activity.addressId);
        // Uses request code 0, the same as VehicleAddItemClickListener, when starting the editor.
        activity.startActivityForResult(intent, 0);
    }
}
