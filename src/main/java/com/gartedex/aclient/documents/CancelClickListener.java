package com.gartedex.aclient.documents;

import android.view.View;

/**
 * The document's cancel button: leaves as Back does, through the screen's own save/discard
 * question.
 */
class CancelClickListener implements View.OnClickListener {
    final BaseDocumentActivity activity;

    CancelClickListener(BaseDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
