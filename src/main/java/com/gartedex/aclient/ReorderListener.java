/*
 * Applies a drag-and-drop in the column list by moving the dragged TableColumn inside the list's
 * ArrayAdapter.
 */
package com.gartedex.aclient;

import android.widget.ArrayAdapter;

import com.commonsware.cwac.tlv.TouchListView;
import com.gartedex.aclient.classes.TableColumn;

class ReorderListener implements TouchListView.DropListener {
    final RealizationColumnsActivity realizationActivity;

    ReorderListener(RealizationColumnsActivity realizationColumnsActivity) {
        this.realizationActivity = realizationColumnsActivity;
    }

    @Override
    public void drop(int from, int to) {
        ArrayAdapter adapter = (ArrayAdapter)realizationActivity.columnsList.getAdapter();
        TableColumn column = (TableColumn) adapter.getItem(from);
        // Removing and then inserting at to shifts the items between; e.g. drop(0, 2) on [A, B, C]
        // gives [B, C, A].
        adapter.remove(column);
        adapter.insert(column, to);
    }

}
