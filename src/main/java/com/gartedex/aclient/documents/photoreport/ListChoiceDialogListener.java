/*
 * Handles a pick in a single-choice type list: names and labels are parallel lists indexed by the
 * chosen position, and the screen's type changes only when the picked id differs from the current
 * one.
 */
package com.gartedex.aclient.documents.photoreport;

import android.content.DialogInterface;

import java.util.ArrayList;

class ListChoiceDialogListener implements DialogInterface.OnClickListener {
    final PhotoReportActivity activity;
    final ArrayList names;
    final ArrayList labels;

    ListChoiceDialogListener(PhotoReportActivity activity, ArrayList names, ArrayList labels) {
        this.activity = activity;
        this.names = names;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        String selectedId = (String) names.get(which);

        // Picking the current type again leaves the dirty flag untouched.
        if (!selectedId.equals(activity.typeId)) {
            activity.typeId = selectedId;
            activity.typeTextView.setText((CharSequence) labels.get(which));
            activity.dirty = true;
        }
    }
}
