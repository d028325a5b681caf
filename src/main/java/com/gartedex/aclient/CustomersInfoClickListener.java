/*
 * Any click on the attached view asks the customer info activity to validate and save its form.
 */
package com.gartedex.aclient;

import android.view.View;

class CustomersInfoClickListener implements View.OnClickListener {
    final CusromersInfoActivity activity;

    CustomersInfoClickListener(CusromersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.validateAndSave();
    }
}
