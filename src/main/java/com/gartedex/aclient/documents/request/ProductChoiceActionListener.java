/*
 * Click handler that opens the options menu of ProductChoiceActivity, so an on-screen view can
 * stand in for the menu key.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductChoiceActionListener implements View.OnClickListener {

    final ProductChoiceActivity activity;

    ProductChoiceActionListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openOptionsMenu();
    }
}
