/*
 * Closes the exchange screen: each click on the view that carries this listener calls finish on
 * the activity.
 */
package com.gartedex.aclient;

import android.view.View;

class CloseActivityListener2 implements View.OnClickListener {

    final ExchangeActivity activity;

    CloseActivityListener2(ExchangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
