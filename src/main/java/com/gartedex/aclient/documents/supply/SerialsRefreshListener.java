/*
 * Re-applies the activity's current mode, with false as the second argument, unlike the mode
 * buttons, which pass true.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SerialsRefreshListener implements View.OnClickListener{
    final SerialsSupplyActivity activity;
    SerialsRefreshListener(SerialsSupplyActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.applyMode(activity.mode, false);
    }
}
