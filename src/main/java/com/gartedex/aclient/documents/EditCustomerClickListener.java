package com.gartedex.aclient.documents;

import android.view.View;

/**
 * Changes the document's customer: the customer picker over all customers (request 6000).
 */
class EditCustomerClickListener implements View.OnClickListener {
    final BaseDocumentActivity activity;

    EditCustomerClickListener(BaseDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startDefaultCustomerSelect();
    }
}
