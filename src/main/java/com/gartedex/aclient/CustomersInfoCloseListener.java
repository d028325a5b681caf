/*
 * Dialog button handler that closes the customer info activity when the button is pressed.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class CustomersInfoCloseListener implements DialogInterface.OnClickListener {
    final CusromersInfoActivity activity;

    CustomersInfoCloseListener(CusromersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
