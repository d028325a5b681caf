/*
 * Reads the text typed into the serials screen's manual input field when the dialog button is
 * pressed and passes it to addSerial.
 */
package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class ManualSerialDialogListener implements DialogInterface.OnClickListener {
	
	final SerialsSupplyActivity activity;
	
	ManualSerialDialogListener(SerialsSupplyActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// The text goes to addSerial untrimmed, unlike scanned values, which ScannerHandler trims.
		String serial = activity.etManualInput.getText().toString();
		activity.addSerial(serial);
	}
}
