/*
 * A long press on a list row looks up the refund item at that position and opens the activity's
 * item dialog with the item's record id and name.
 */
package com.gartedex.aclient.documents.refund;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.RefundItem;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final RefundActivity activity;

    ItemLongClickListener(RefundActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position indexes activity.items directly, so the list's adapter must show the
        // items in that same order.
        RefundItem item = activity.items.get(i);
        activity.showItemDialog(item.recordDataId, item.name);
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
