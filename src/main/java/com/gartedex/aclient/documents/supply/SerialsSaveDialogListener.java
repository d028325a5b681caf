/*
 * Saves the serials screen's changes, puts its count into the activity's intent as the count extra
 * and finishes.
 */
package com.gartedex.aclient.documents.supply;

import android.content.DialogInterface;

class SerialsSaveDialogListener implements DialogInterface.OnClickListener {
	
	final SerialsSupplyActivity activity;
	
	SerialsSaveDialogListener(SerialsSupplyActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.saveChanges();
		activity.getIntent().putExtra("count", activity.count);
		activity.finish();
	};
}
