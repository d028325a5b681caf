/*
 * Sets the request's delivery address from the entry picked in a list dialog, then calls
 * updateDeliveryAddress with false. The which index must follow the order of items, and a null
 * entry changes nothing.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import com.gartedex.aclient.DeliveryAddress;

import java.util.List;

class StorageChoiceListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;
    final List items;

    StorageChoiceListener(RequestActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeliveryAddress item = (DeliveryAddress) items.get(which);
        if (item == null) {
            return;
        }

        activity.deliveryAddressId = item.addressId;
        activity.updateDeliveryAddress(false);
    }
}
