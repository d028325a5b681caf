package com.gartedex.aclient.documents.request;

import android.view.View;

/**
 * The address button of the request header: offers the customer's delivery addresses.
 */
class AddressButtonListener implements View.OnClickListener {
    final RequestActivity activity;

    AddressButtonListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.chooseDeliveryAddress();
    }
}
