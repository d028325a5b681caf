/*
 * A long press on a flagged serial row asks the activity to confirm deleting that item's serialId;
 * unflagged rows are left alone.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.SerialItem;

class SerialsItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final SerialsSupplyActivity activity;

    SerialsItemLongClickListener(SerialsSupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        SerialItem item = (SerialItem) adapterView.getItemAtPosition(position);
        if (item.flagged) {
            activity.confirmDelete(item.serialId);
            return true;
        }
        // Returning false leaves the long press unconsumed, so the list may go on to treat it as
        // an ordinary click.
        return false;
    }
}
