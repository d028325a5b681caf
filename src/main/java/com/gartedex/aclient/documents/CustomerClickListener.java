package com.gartedex.aclient.documents;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CustomersCardActivity;

/**
 * Opens the card of the document's customer.
 */
class CustomerClickListener implements View.OnClickListener {
    final BaseDocumentActivity activity;

    CustomerClickListener(BaseDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CustomersCardActivity.class);
        intent.putExtra("id_customer", activity.customerId);
        intent.putExtra("id_address", activity.addressId);
        intent.putExtra("customerName", activity.customerName);
        intent.putExtra("addressName", activity.addressName);
        activity.startActivity(intent);
    }
}
