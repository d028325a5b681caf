/*
 * Switches the serials screen to mode 1 through applyMode, passing true where the refresh button
 * passes false.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SerialsModeOneClickListener implements View.OnClickListener{
    final SerialsSupplyActivity activity;
    SerialsModeOneClickListener(SerialsSupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.applyMode(1, true);
    }
}
