/*
 * Click handler that only forwards the click to the activity's handleButtonClick; the clicked view
 * is not passed on.
 */
package com.gartedex.aclient;

import android.view.View;

class CustomersClickListener implements View.OnClickListener {
    final CustomersListAcivity activity;

    CustomersClickListener(CustomersListAcivity customersListAcivity) {
        activity = customersListAcivity;
    }

    public void onClick(View view) {
        activity.handleButtonClick();
    }
}
