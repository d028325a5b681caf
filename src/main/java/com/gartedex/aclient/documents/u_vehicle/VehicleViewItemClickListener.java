/*
 * Hands the drop-down entry the user picked in the variant input to selectView, reading it from
 * the list's adapter by its position.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

class VehicleViewItemClickListener implements AdapterView.OnItemClickListener {
    final VehicleItemActivity activity;

    VehicleViewItemClickListener(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int i, long l) {
        BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
        // A missing adapter or a null entry is ignored and the current variant stays unchanged.
        if (adapter == null) return;

        Object item = adapter.getItem(i);
        if (item == null) return;
        activity.selectView(item);
    }
}
