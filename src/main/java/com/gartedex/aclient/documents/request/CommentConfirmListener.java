/*
 * Confirms the comment dialog for the activity's current row: it stores the text, mirrors it into
 * the row's "comment" cell, redraws the row and flags pending changes.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.widget.EditText;

class CommentConfirmListener implements DialogInterface.OnClickListener {
    final CommentColumnClickListener owner;
    final EditText input;

    CommentConfirmListener(CommentColumnClickListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty field stores an empty string, not null.
        owner.activity.currentRow.comment = input.getText().toString();
        owner.activity.currentRow.setCellText("comment", owner.activity.currentRow.comment);
        owner.activity.currentRow.refresh();
        owner.activity.hasPendingChanges = true;
    }
}
