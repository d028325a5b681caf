/*
 * Locks the type input's text to the chosen type's name: while a type is selected, any edit is
 * undone by writing the name back and moving the cursor to the end. Free typing is possible only
 * while no type is chosen.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.text.Editable;
import android.text.TextWatcher;

class VehicleTypeTextWatcher implements TextWatcher {
    final VehicleItemActivity activity;
    boolean suppressTextChange;

    VehicleTypeTextWatcher(VehicleItemActivity activity) {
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
        if (suppressTextChange) {
            return;
        }
        if (activity.selectedType == null) return;
        // setText fires this watcher again; the flag makes that nested call return at once instead
        // of recursing.
        suppressTextChange = true;
        {
            activity.vehicleTypeInput.setText(activity.selectedType.typeName);
        }
        suppressTextChange = false;

        // Puts the cursor after the last character, position 5 for a five-letter name, so the next
        // Delete lands at the name's end.
        activity.vehicleTypeInput.setSelection(activity.vehicleTypeInput.getText().length());
    }
}
