/*
 * Dialog button handler that opens DeliveryAddressesActivity for the activity's customer. It reads
 * customerId when the button is clicked, not when the listener is created.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.content.Intent;

class DeliveryAddressesClickListener implements DialogInterface.OnClickListener {
    final TaskActivity activity;

    DeliveryAddressesClickListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity.getBaseContext(), DeliveryAddressesActivity.class);
        intent.putExtra("id_customer", activity.customerId);
        activity.startActivity(intent);
    }
}
