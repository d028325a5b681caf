/*
 * Handles the storage toggle on the product choice screen; when either storage id is missing the
 * click does nothing.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class StorageToggleListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    StorageToggleListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Switch between the two available storages
        if (activity.otherStorageId != null && activity.ownStorageId != null) {
            // Any storage other than the own one, including null, switches to the own one. The new
            // id is also written into the intent extras, and the view is selected while the own
            // storage is active.
            activity.storageId = activity.ownStorageId.equals(activity.storageId) ? activity.otherStorageId : activity.ownStorageId;
            activity.getIntent().putExtra("id_storage", activity.storageId);
            v.setSelected(activity.ownStorageId.equals(activity.storageId));
        }

    }
}
