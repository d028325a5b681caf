/*
 * A long press on a list row asks the list screen to show its delete dialog for that row's id,
 * labelled with the row's type and variant names joined by a comma.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.VehicleRecordItem;

class VehicleRecordItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final VehicleActivity activity;

    VehicleRecordItemLongClickListener(VehicleActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        VehicleRecordItem item = (VehicleRecordItem) parent.getItemAtPosition(position);
        activity.showDeleteDialog(item.recordId, item.typeName + ", " + item.viewName);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
