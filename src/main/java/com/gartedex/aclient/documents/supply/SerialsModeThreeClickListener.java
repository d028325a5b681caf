/*
 * Switches the serials screen to mode 3 through applyMode, passing true where the refresh button
 * passes false.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SerialsModeThreeClickListener implements View.OnClickListener{
    final SerialsSupplyActivity activity;

    SerialsModeThreeClickListener(SerialsSupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.applyMode(3, true);
    }
}
