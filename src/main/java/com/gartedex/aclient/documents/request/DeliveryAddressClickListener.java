/*
 * Opens the delivery addresses screen for the request's customer, passing the customer id as the
 * "id_customer" extra; the pressed button index plays no part.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.content.Intent;

import com.gartedex.aclient.DeliveryAddressesActivity;

class DeliveryAddressClickListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;

    DeliveryAddressClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity.getBaseContext(), DeliveryAddressesActivity.class);
        intent.putExtra("id_customer", activity.customerId);
        activity.startActivity(intent);
    }
}
