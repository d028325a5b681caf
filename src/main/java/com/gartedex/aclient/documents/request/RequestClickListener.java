/*
 * Opens the payment dialog of its RequestActivity on any click, whichever view was clicked.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class RequestClickListener implements View.OnClickListener {
    final RequestActivity activity;

    RequestClickListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        RequestActivity.showPaymentDialog(this.activity);
    }
}
