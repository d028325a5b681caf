/*
 * Locks the variant input's text to the chosen variant's name: while a variant is selected, any
 * edit is undone by writing the name back and moving the cursor to the end. Free typing is
 * possible only while no variant is chosen.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.text.Editable;
import android.text.TextWatcher;

class VehicleViewTextWatcher implements TextWatcher {
    final VehicleItemActivity activity;
    boolean suppressTextChange;

    VehicleViewTextWatcher(VehicleItemActivity activity) {
        this.activity = activity;
        suppressTextChange = false;
    }

    @Override
    public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence c, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // если текст изменили при выбранном теге, то возвращаем его название
        if (suppressTextChange) return;
        if (activity.selectedView == null) return;
        // setText fires this watcher again; the flag makes that nested call return at once instead
        // of recursing.
        suppressTextChange = true;
        {
            activity.vehicleViewInput.setText(activity.selectedView.viewName);
        }
        suppressTextChange = false;

        activity.vehicleViewInput.setSelection(activity.vehicleViewInput.getText().length());
    }
}
