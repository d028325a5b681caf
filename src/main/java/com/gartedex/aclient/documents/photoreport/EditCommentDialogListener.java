/*
 * Dialog button handler that saves the text in the given comment field as a new photo record,
 * marks the report changed, reloads the grid and scrolls to the newest photo.
 */
package com.gartedex.aclient.documents.photoreport;

import android.content.DialogInterface;
import android.widget.EditText;

class EditCommentDialogListener implements DialogInterface.OnClickListener {
    final PhotoReportActivity activity;
    final EditText commentText;

    EditCommentDialogListener(PhotoReportActivity activity, EditText commentText) {
        this.activity = activity;
        this.commentText = commentText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field is read when the button is pressed, so everything typed up to that moment is
        // saved.
        PhotoReportActivity.addPhotoRecord(activity, commentText.getText().toString());
        activity.dirty = true;
        activity.loadPhotos();

        if (activity.gridView.getCount() < activity.tempPhotos.size())
            return;

        if (activity.gridView.getCount() > 0)
            activity.gridView.setSelection(activity.tempPhotos.size() - 1);
    }
}
