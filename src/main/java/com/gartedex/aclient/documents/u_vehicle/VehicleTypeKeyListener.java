/*
 * Keyboard handling for the type input: Enter picks the first entry of the drop-down's adapter,
 * and Delete drops a type that is already chosen together with its variant. Every path returns
 * false, so the text field still processes the key itself.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

class VehicleTypeKeyListener implements View.OnKeyListener {
    final VehicleItemActivity activity;

    VehicleTypeKeyListener(VehicleItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            ListAdapter listAdapter = activity.vehicleTypeInput.getAdapter();
            if (listAdapter.getCount() == 0) {
                return false;
            }
            // When the drop-down has been filtered by the typed text, entry 0 is the first match,
            // so Enter accepts the top suggestion.
            Object item = listAdapter.getItem(0);
            if (item == null) {
                return false;
            }
            activity.selectType(item);
            return false;
        }
        // если удаляем текст и выбран тег то удаляем
        if (activity.selectedType == null) return false;
        // Clearing selectedType here, before the field handles the key, stops the type text
        // watcher from writing the name back, so the Delete then edits the text freely.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            activity.selectedType = null;
            activity.selectedView = null;
            activity.vehicleViewInput.setEnabled(false);
            activity.vehicleViewInput.setText("");
            activity.updateViews();
        }
        return false;
    }
}
