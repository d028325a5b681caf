/*
 * Shows TitleActivity's license dialog when the view is tapped.
 */
package com.gartedex.aclient;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final TitleActivity activity;

    TitleClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showLicenseDialog();
    }
}
