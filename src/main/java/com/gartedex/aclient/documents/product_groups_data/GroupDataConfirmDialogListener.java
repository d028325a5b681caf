package com.gartedex.aclient.documents.product_groups_data;

import android.content.DialogInterface;

class GroupDataConfirmDialogListener implements DialogInterface.OnClickListener {
    final GroupDataActivity activity;

    GroupDataConfirmDialogListener(GroupDataActivity groupDataActivity) {
        this.activity = groupDataActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // Dialog button that keeps changes by saving them.
        this.activity.saveChanges();
    }
}
