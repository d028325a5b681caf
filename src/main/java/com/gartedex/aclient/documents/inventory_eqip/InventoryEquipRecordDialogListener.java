package com.gartedex.aclient.documents.inventory_eqip;

import android.content.DialogInterface;

class InventoryEquipRecordDialogListener implements DialogInterface.OnClickListener {

	final InventoryEquipActivity activity;
	final String recordId;

	InventoryEquipRecordDialogListener(InventoryEquipActivity activity, String recordId) {
		this.activity = activity;
		this.recordId = recordId;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// confirmed is set before the record is opened, loaded and the list refreshed. The dialog
		// is closed only after that.
		activity.confirmed = true;
		activity.openRecord(recordId);
		activity.loadRecord();
		activity.refreshList();
		dialogInterface.dismiss();
	}
}
