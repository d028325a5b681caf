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
        // The value was captured when the dialog was built. The screen is marked modified before
        // the value is applied and views are refreshed.
        this.activity.modified = true;
        this.activity.setValue(this.value);
        this.activity.refreshViews();
        dialogInterface.dismiss();
    }
}
