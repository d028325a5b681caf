/*
 * Dialog button handler that, for whichever button it is attached to, has the equipment activity
 * save and finish through saveAndFinish.
 */
package com.gartedex.aclient.documents.inventory_eqip;

import android.content.DialogInterface;

class InventoryEquipExitDialogListener implements DialogInterface.OnClickListener {
	final InventoryEquipActivity activity;

	InventoryEquipExitDialogListener(InventoryEquipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveAndFinish();
	}
}
