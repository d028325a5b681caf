/*
 * Opens the request activity's customer card on click, taking no data from the clicked view.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class RequestActionClickListener implements View.OnClickListener {
    final RequestActivity activity;

    RequestActionClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openCustomerCard();
    }
}
