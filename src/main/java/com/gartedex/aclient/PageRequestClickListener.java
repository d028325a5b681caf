package com.gartedex.aclient;

import android.view.View;

/**
 * Click handler that only forwards to the activity's showCreateDocumentDialog.
 */
class PageRequestClickListener implements View.OnClickListener {
    final RequestPageActivity activity;

    PageRequestClickListener(RequestPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showCreateDocumentDialog();
    }
}
