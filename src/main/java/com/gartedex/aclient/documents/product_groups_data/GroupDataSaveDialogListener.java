package com.gartedex.aclient.documents.product_groups_data;

import android.content.DialogInterface;

class GroupDataSaveDialogListener implements DialogInterface.OnClickListener {
    final GroupDataActivity activity;
    final String value;

    GroupDataSaveDialogListener(GroupDataActivity groupDataActivity, String str) {
        this.activity = groupDataActivity;
        this.value = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // The group id was captured when the dialog was built. The screen is marked modified
        // before the group's data is removed and the list is rebuilt.
        this.activity.reloadPending = true;
        this.activity.clearTempData(this.value);
        this.activity.clearTaskUpdated();
        dialogInterface.dismiss();
    }
}
