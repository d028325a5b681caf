/*
 * Dialog click handler that opens the document type the user picked from a list of TaskListItem
 * entries, via DocumentsActivity.openDocument.
 */
package com.gartedex.aclient.documents;

import android.content.DialogInterface;

import com.gartedex.aclient.TaskListItem;

import java.util.List;

class DocumentTypeDialogListener implements DialogInterface.OnClickListener {

    final DocumentsActivity activity;
    final List types;

    DocumentTypeDialogListener(DocumentsActivity activity, List types) {
        this.activity = activity;
        this.types = types;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position of the chosen entry and is used directly as an index into types.
        // The list must therefore be in the dialog's order and hold only TaskListItem objects, or
        // the cast fails.
        TaskListItem item = (TaskListItem) types.get(which);
        DocumentsActivity.openDocument(activity, item);
    }

}
