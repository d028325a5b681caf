/*
 * Closes the customer info screen by finishing its activity on every click.
 */
package com.gartedex.aclient;

import android.view.View;

class CloseActivityClickListener implements View.OnClickListener {
    final CusromersInfoActivity activity;

    CloseActivityClickListener(CusromersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
