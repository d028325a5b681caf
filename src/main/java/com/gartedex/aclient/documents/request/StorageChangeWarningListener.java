/*
 * Handles a storage picked from a list dialog for RequestActivity. A different storage is applied
 * at once when the request has no positions or the prefOSDO preference is on. Otherwise a warning
 * asks for confirmation and StorageConfirmListener applies it.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.gartedex.aclient.DatabaseHelper;

import java.util.ArrayList;

class StorageChangeWarningListener implements DialogInterface.OnClickListener {

    final RequestActivity activity;

    /**
     * Holds storage ids by dialog position, and each item is cast to String.
     */
    final ArrayList dialogItems;

    StorageChangeWarningListener(RequestActivity activity, ArrayList dialogItems) {
        this.activity = activity;
        this.dialogItems = dialogItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder alert;

        dialog.dismiss();

        // A pick made while loading is dropped, although the dialog still closes.
        if (activity.loading) {
            return;
        }

        String storageId = (String) dialogItems.get(which);
        Log.v("RequestActivity", "select storage " + storageId);

        if (!storageId.equals(activity.storageId)) {
            if ((activity.positionCount > 0)
                    && !((boolean) DatabaseHelper.getParam(
                    activity, "prefOSDO", Boolean.valueOf(false), Boolean.class))) {
                alert = new AlertDialog.Builder(activity);
                alert.setTitle("Уведомление");
                alert.setMessage("После выбора склада необходимо будет заново совершить подбор!");
                alert.setPositiveButton("Ок", new StorageConfirmListener(this, storageId));
                alert.setNegativeButton("Отмена", null);
                alert.show();
            } else {
                // This path neither marks the request modified nor reloads the products.
                activity.storageId = storageId;
            }
        }
    }
}
