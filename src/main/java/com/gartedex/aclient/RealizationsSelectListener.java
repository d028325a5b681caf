/*
 * Click handler that opens the customer picker from the realizations screen, asking for customers
 * only with select_all set.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class RealizationsSelectListener implements View.OnClickListener {
    final RealizationsActivity activity;

    RealizationsSelectListener(RealizationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), CustomerSelectActivity.class);
        intent.putExtra("customer_only", true);
        intent.putExtra("select_all", true);
        // The result comes back to the activity's onActivityResult under request code 6000, which
        // has to match there.
        activity.startActivityForResult(intent, 6000);
    }
}
