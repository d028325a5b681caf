/*
 * Click handler that opens the customer card from a task screen. It passes the task's customer and
 * address ids and their display names as extras.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class OpenCustomerCardListener implements View.OnClickListener {
    final TaskActivity activity;

    OpenCustomerCardListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), CustomersCardActivity.class);
        intent.putExtra("id_customer", activity.customerId);
        intent.putExtra("id_address", activity.addressId);
        intent.putExtra("customerName", activity.customerName);
        intent.putExtra("addressName", activity.addressName);
        activity.startActivity(intent);
    }
}
