/*
 * List-dialog handler for choosing a delivery address: it takes the address at the clicked index,
 * stores its id on the task activity and reloads the related names.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.util.List;

class TaskSelectDialogClickListener implements DialogInterface.OnClickListener {
    final TaskActivity activity;

    final List addressItems;


    TaskSelectDialogClickListener(TaskActivity activity, List items) {
        this.activity = activity;
        this.addressItems = items;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which must index addressItems in the same order the dialog lists them.
        DeliveryAddress address = (DeliveryAddress) addressItems.get(which);
        if (address == null) {
            return;
        }

        this.activity.deliveryAddressId = address.addressId;
        this.activity.loadRelatedNames();
    }
}
