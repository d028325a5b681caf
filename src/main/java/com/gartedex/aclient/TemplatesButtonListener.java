package com.gartedex.aclient;

import android.view.View;

/**
 * Forwards clicks to the activity's showAddDialog and keeps no state of its own.
 */
class TemplatesButtonListener implements View.OnClickListener {
    final CustomTemplatesActivity activity;

    TemplatesButtonListener(CustomTemplatesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showAddDialog();
    }
}
