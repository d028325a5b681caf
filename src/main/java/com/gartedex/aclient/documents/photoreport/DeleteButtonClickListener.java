/*
 * Opens a cancelable confirmation dialog for the photo viewer's delete button; its positive button
 * hands off to DeletePositiveListener, which deletes the shown photo, and the negative button only
 * closes the dialog.
 */
package com.gartedex.aclient.documents.photoreport;

import android.app.AlertDialog;
import android.view.View;

class DeleteButtonClickListener implements View.OnClickListener {
    final PhotoReportListActivity activity;

    DeleteButtonClickListener(PhotoReportListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage("Удалить выбранную фотографию?");
        builder.setCancelable(true);
        builder.setPositiveButton("Да", new DeletePositiveListener(this));
        builder.setNegativeButton("Отмена", null);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
