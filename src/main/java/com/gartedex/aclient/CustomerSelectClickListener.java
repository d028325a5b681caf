/*
 * Opens CustomerSelectActivity restricted to customers through the "customer_only" extra.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class CustomerSelectClickListener implements View.OnClickListener {
    final StatusesActivity activity;

    CustomerSelectClickListener(StatusesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent2 = new Intent(v.getContext(), CustomerSelectActivity.class);
        intent2.putExtra("customer_only", true);
        // Started from the activity rather than the view's context, so the pick comes back to
        // StatusesActivity under request code 6000.
        this.activity.startActivityForResult(intent2, 6000);
    }
}
