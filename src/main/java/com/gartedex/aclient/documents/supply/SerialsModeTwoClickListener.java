/*
 * Switches the serials screen to mode 2 through applyMode, passing true where the refresh button
 * passes false.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SerialsModeTwoClickListener implements View.OnClickListener{
    final SerialsSupplyActivity activity;

    SerialsModeTwoClickListener(SerialsSupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.applyMode(2, true);
    }
}
