/*
 * Keyboard handling for the variant input: Enter picks the first entry of the drop-down's adapter,
 * and Delete drops a variant that is already chosen. The key is never consumed, so the text field
 * still processes it.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

class VehicleViewKeyListener implements View.OnKeyListener {
    final VehicleItemActivity activity;

    VehicleViewKeyListener(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            ListAdapter listAdapter = activity.vehicleViewInput.getAdapter();
            if (listAdapter.getCount() == 0) {
                return false;
            }
            Object item = listAdapter.getItem(0);
            if (item == null) {
                return false;
            }
            activity.selectView(item);
            return false;
        }
        // если удаляем текст и выбран тег то удаляем
        if (activity.selectedView == null) return false;
        // Unlike the type listener, Delete clears only the variant, leaves the input enabled and
        // lets the key edit the text now that the variant watcher no longer restores it.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            activity.selectedView = null;
            activity.updateViews();
        }
        return false;
    }
}
