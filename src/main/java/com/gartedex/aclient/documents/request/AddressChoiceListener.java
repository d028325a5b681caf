package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import java.util.List;

/**
 * An address picked in the request's address dialog becomes the request's address.
 */
class AddressChoiceListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;
    final List<String> addressIds;

    AddressChoiceListener(RequestActivity activity, List<String> addressIds) {
        this.activity = activity;
        this.addressIds = addressIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String id = addressIds.get(which);
        if (!id.equals(activity.addressId)) {
            activity.applyAddress(id);
        }
    }
}
