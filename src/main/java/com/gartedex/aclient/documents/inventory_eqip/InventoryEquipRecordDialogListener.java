/*
 * Confirms removal of one equipment entry: marks the activity modified, deletes the entry for
 * recordId, then reloads temporary values and rebuilds the filtered list before dismissing the
 * dialog.
 */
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
		activity.modified = true;
		InventoryEquipActivity.deleteEquipment(activity, recordId);
		activity.reloadTempvalsValues();
		activity.refreshFilteredList();
		dialogInterface.dismiss();
	}
}
