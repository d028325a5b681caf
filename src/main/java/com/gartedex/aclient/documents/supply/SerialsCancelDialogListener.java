/*
 * Dialog button handler that leaves the serials screen without saving, returning result code 1001,
 * which SupplyItemActivity.onActivityResult does not act on.
 */
package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class SerialsCancelDialogListener implements DialogInterface.OnClickListener {	
	
	final SerialsSupplyActivity activity;
	
	SerialsCancelDialogListener(SerialsSupplyActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(1001);
		activity.finish();
	};
}
