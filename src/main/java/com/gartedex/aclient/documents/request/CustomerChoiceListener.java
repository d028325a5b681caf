package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import java.util.List;

/**
 * A customer picked in the request's customer dialog; its addresses are offered next.
 */
class CustomerChoiceListener implements DialogInterface.OnClickListener {
    final RequestActivity activity;
    final List<String> customerIds;

    CustomerChoiceListener(RequestActivity activity, List<String> customerIds) {
        this.activity = activity;
        this.customerIds = customerIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String id = customerIds.get(which);
        if (!id.equals(activity.customerId)) {
            activity.customerId = id;
            RequestActivity.chooseAddress(activity);
        }
    }
}
