/*
 * Finishes ProductChoiceActivity. Only when hasPendingChanges is set does it first save, clear the
 * flag and return result code 101 with the activity's own intent.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductChoiceDoneListener implements View.OnClickListener {

    final ProductChoiceActivity activity;

    ProductChoiceDoneListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.hasPendingChanges) {
            activity.saveData();
            activity.hasPendingChanges = false;
            activity.setResult(101, activity.getIntent());
        }
        activity.finish();
    }
}
