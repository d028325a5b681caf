/*
 * Positive-button handler of the delete confirmation: it reaches the photo viewer through the
 * button listener that built the dialog and deletes the current photo.
 */
package com.gartedex.aclient.documents.photoreport;

import android.content.DialogInterface;

class DeletePositiveListener implements DialogInterface.OnClickListener {
    final DeleteButtonClickListener listener;

    DeletePositiveListener(DeleteButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.deleteCurrentItem();
    }
}
