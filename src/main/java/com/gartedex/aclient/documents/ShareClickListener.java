/*
 * Click handler that shares the activity's current address, passing its id and name to
 * AppUtils.shareAddress.
 */
package com.gartedex.aclient.documents;

import android.view.View;

import com.gartedex.aclient.AppUtils;

class ShareClickListener implements View.OnClickListener {

    final DocumentsActivity activity;

    ShareClickListener(DocumentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.shareAddress(v.getContext(), activity.addressId, activity.addressName);
    }
}
