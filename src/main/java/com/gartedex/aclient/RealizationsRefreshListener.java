/*
 * Click handler that calls showDatePicker on the activity with its endButton, whichever view was
 * clicked.
 */
package com.gartedex.aclient;

import android.view.View;

class RealizationsRefreshListener implements android.view.View.OnClickListener {
    final RealizationsActivity activity;

    RealizationsRefreshListener(RealizationsActivity realizationsactivity) {
        super();
        activity = realizationsactivity;
    }

    @Override
    public void onClick(View view) {
        RealizationsActivity realizationsactivity = activity;
        realizationsactivity.showDatePicker(realizationsactivity.endButton);
    }
}
