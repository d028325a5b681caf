/*
 * Adapts the activity's save to the Toggleable interface. execute delegates the save to saveTask
 * and returns its result. onFinished closes the activity on success, or shows the save error
 * otherwise.
 */
package com.gartedex.aclient.documents;

import com.gartedex.aclient.Toggleable;

class DocumentCallbackHandler implements Toggleable {

    final BaseDocumentActivity activity;

    DocumentCallbackHandler(BaseDocumentActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onFinished(boolean success) {
        if (success) {
            activity.finish();
        } else {
            activity.showSaveError();
        }
    }

    @Override
    public boolean execute() {
        return activity.saveTask();
    }
}
