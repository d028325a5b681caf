/*
 * Dialog button handler that calls the group data activity's reloadDocument. The which argument is
 * ignored, so it acts the same on any button it is attached to.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.content.DialogInterface;

class GroupDataCancelDialogListener implements DialogInterface.OnClickListener {
    final GroupDataActivity activity;

    GroupDataCancelDialogListener(GroupDataActivity groupDataActivity) {
        this.activity = groupDataActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // The "Да" button: saves the document through reloadDocument.
        this.activity.reloadDocument();
    }
}
