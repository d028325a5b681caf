/*
 * Handles a drop in the touch list of plan columns by moving the dragged column from its old
 * position to the new one in the list's ArrayAdapter.
 */
package com.gartedex.aclient.reports;

import android.widget.ArrayAdapter;

import com.commonsware.cwac.tlv.TouchListView;
import com.gartedex.aclient.classes.TableColumn;

class SalesPlanDropListener implements TouchListView.DropListener {

    final SalesPlanColumnsActivity activity;

    SalesPlanDropListener(SalesPlanColumnsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        ArrayAdapter adapter = (ArrayAdapter)activity.columnsList.getAdapter();
        TableColumn column = (TableColumn)adapter.getItem(from);
        // The column is removed first, so the target index counts positions with the dragged item
        // taken out.
        adapter.remove(column);
        adapter.insert(column, to);
    }

}
