/*
 * Dialog button handler that finishes the vehicle item activity whichever button was pressed,
 * since the button index is ignored.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	final VehicleItemActivity activity;
	
	CloseDialogListener(VehicleItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
	
}
