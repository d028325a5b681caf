/*
 * Opens the customer info screen with the isNew extra set to true, so the screen starts a new
 * customer; no result is requested back.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class NewCustomerClickListener implements android.view.View.OnClickListener {
    final CustomersListAcivity customersActivity;

    NewCustomerClickListener(CustomersListAcivity customerslistacivity) {
        this.customersActivity = customerslistacivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(customersActivity, CusromersInfoActivity.class);
        intent.putExtra("isNew", true);
        customersActivity.startActivity(intent);
    }
}
