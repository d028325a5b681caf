/*
 * Toggles the checked state of a tapped selectable item, keeps the activity's selectedIds in step
 * with it, and redraws the list.
 */
package com.gartedex.aclient.documents.refund;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gartedex.aclient.EncashmentDebtItem;

class ItemSelectionListener implements AdapterView.OnItemClickListener {

    final RefundActivity activity;
    final ListView listView;

    ItemSelectionListener(RefundActivity parentActivity, ListView list) {
        activity = parentActivity;
        listView = list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        EncashmentDebtItem item = activity.selectableItems.get(i);
        item.checked = !item.checked;

        // The id is added only when the item is now checked and not yet listed; every other case
        // removes it.
        if (item.checked && !activity.selectedIds.contains(item.id))
            activity.selectedIds.add(item.id);
        else
            activity.selectedIds.remove(item.id);

        item.release();
        // invalidateViews redraws the visible rows so the new check state appears.
        listView.invalidateViews();
    }
}
