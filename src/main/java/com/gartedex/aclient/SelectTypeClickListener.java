package com.gartedex.aclient;

import android.view.View;

/**
 * The journal's type button: opens the dialog that picks which document type the list shows.
 */
class SelectTypeClickListener implements View.OnClickListener {
    final RequestPageActivity activity;

    SelectTypeClickListener(RequestPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showVisibilityFilter();
    }
}
