/*
 * Sets saved, so the done button later returns code 1000 with the count, writes the changes, then
 * reloads serials for the current mode.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SerialsReloadListener implements View.OnClickListener{
    final SerialsSupplyActivity activity;
    SerialsReloadListener(SerialsSupplyActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.saved = true;
        activity.saveChanges();
        SerialsSupplyActivity.reloadSerials(activity, activity.mode);
    }
}
