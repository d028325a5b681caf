/*
 * Dialog button handler that calls the group data activity's saveAndFinish. The which argument is
 * ignored, so it acts the same on any button it is attached to.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.content.DialogInterface;

class GroupDataConfirmDialogListener implements DialogInterface.OnClickListener {
    final GroupDataActivity activity;

    GroupDataConfirmDialogListener(GroupDataActivity groupDataActivity) {
        this.activity = groupDataActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // The "Нет" button: leaves without saving through saveAndFinish.
        this.activity.saveAndFinish();
    }
}
