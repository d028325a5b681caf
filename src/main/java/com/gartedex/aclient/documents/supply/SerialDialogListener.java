/*
 * Dialog button handler that removes one serial, fixed when the handler was built, through the
 * static SerialsSupplyActivity.removeSerial.
 */
package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class SerialDialogListener implements DialogInterface.OnClickListener {
	
	final SerialsSupplyActivity activity;
	final String serial;
	
	SerialDialogListener(SerialsSupplyActivity activity, String serial) {
		this.activity = activity;
		this.serial = serial;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		SerialsSupplyActivity.removeSerial(activity, serial);
	}
}
