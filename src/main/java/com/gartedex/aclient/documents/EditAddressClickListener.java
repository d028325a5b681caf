package com.gartedex.aclient.documents;

import android.view.View;

/**
 * Changes the document's address: the picker shows only the current customer's addresses
 * (request 6000).
 */
class EditAddressClickListener implements View.OnClickListener {
    final BaseDocumentActivity activity;

    EditAddressClickListener(BaseDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectCustomer(activity.customerId);
    }
}
