/*
 * Click handler that answers any click on its view by opening the documents activity's
 * new-document menu.
 */
package com.gartedex.aclient.documents;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    final DocumentsActivity activity;

    ButtonClickListener(DocumentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openNewDocumentMenu();
    }
}
