/*
 * Dialog button handler that finishes the vehicle item activity; it ignores which button was
 * pressed and saves nothing.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
	final VehicleItemActivity activity;
	
	FinishDialogListener(VehicleItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();		
	}
	
}
