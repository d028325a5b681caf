package com.gartedex.aclient.documents;

import android.view.View;

/**
 * The document's save button: saves and closes the screen.
 */
class SaveClickListener implements View.OnClickListener {
    final BaseDocumentActivity activity;

    SaveClickListener(BaseDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reloadDocument();
    }
}
