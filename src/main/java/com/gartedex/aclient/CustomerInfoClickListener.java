/*
 * Dialog button handler that asks the customer info activity to validate and save, whichever
 * button index it receives.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class CustomerInfoClickListener implements DialogInterface.OnClickListener {
    final CusromersInfoActivity activity;

    CustomerInfoClickListener(CusromersInfoActivity cusromersinfoactivity) {
        activity = cusromersinfoactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.validateAndSave();
    }
}
