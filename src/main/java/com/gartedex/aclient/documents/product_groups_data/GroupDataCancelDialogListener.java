package com.gartedex.aclient.documents.product_groups_data;

import android.content.DialogInterface;

class GroupDataCancelDialogListener implements DialogInterface.OnClickListener {
    final GroupDataActivity activity;

    GroupDataCancelDialogListener(GroupDataActivity groupDataActivity) {
        this.activity = groupDataActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // Dialog button that drops unsaved changes.
        this.activity.discardChanges();
    }
}
