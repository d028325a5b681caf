/*
 * Validates and saves the delivery address dialog. On click it reads name, address and sector.
 * When all three are empty or all three are filled, it copies them into the target address,
 * refreshes the list, persists the record and closes the dialog. Otherwise it marks each empty
 * field with an error and leaves the dialog open.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;

class DeliveryAddressSaveListener implements View.OnClickListener {

    final DeliveryAddressesActivity activity;

    final DeliveryAddress target;

    final AlertDialog dialog;

    final EditText nameField, sectorField;

    final AutoCompleteTextView addressField;

    DeliveryAddressSaveListener(DeliveryAddressesActivity activity, EditText nameField,
                                AutoCompleteTextView addressField, EditText sectorField,
                                DeliveryAddress target, AlertDialog dialog) {
        this.activity = activity;
        this.nameField = nameField;
        this.addressField = addressField;
        this.sectorField = sectorField;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String name = nameField.getText().toString();
        String address = addressField.getText().toString();
        String sector = sectorField.getText().toString();

        // All three fields empty or all three filled in
        if((TextUtils.isEmpty(name) && TextUtils.isEmpty(address) && TextUtils.isEmpty(sector)) ||
                (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(sector))) {
            // The target is changed in place before the adapter is notified, so the list row that
            // shows this object picks up the new text.
            target.name = name;
            target.address = address;
            target.sector = sector;
            ((BaseAdapter) activity.addressList.getAdapter()).notifyDataSetChanged();
            activity.saveAddress(target);
            dialog.dismiss();
        } else {
            // Example: with the name filled and address and sector empty, only the address and
            // sector fields get errors; nothing is saved and the dialog stays open.
            if(TextUtils.isEmpty(name)) nameField.setError("Заполните наименование!");
            if(TextUtils.isEmpty(address)) addressField.setError("Заполните адрес!");
            if(TextUtils.isEmpty(sector)) sectorField.setError("Заполните сектор!");
        }
    }
}
