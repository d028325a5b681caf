/*
 * Dialog button handler on the serials screen that closes the dialog, saves pending changes and
 * then switches to the stored position and flag.
 */
package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class ItemSelectDialogListener implements DialogInterface.OnClickListener {
	
	final SerialsSupplyActivity activity;
	final int position;
	final boolean flag;
	
	ItemSelectDialogListener(SerialsSupplyActivity activity, int position, boolean flag) {		
		this.activity = activity;
		this.position = position;
		this.flag = flag;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// saveChanges runs before applyMode, so the current changes are stored before the mode
		// switch.
		activity.saveChanges();
		activity.applyMode(position, flag);
	}
}
