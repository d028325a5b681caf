package com.gartedex.aclient.documents;

import android.view.View;

import com.gartedex.aclient.AppUtils;

/**
 * Shows the document's address on a map.
 */
class AddressClickListener implements View.OnClickListener {
    final BaseDocumentActivity activity;

    AddressClickListener(BaseDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openAddress(activity, activity.addressId, activity.addressName);
    }
}
