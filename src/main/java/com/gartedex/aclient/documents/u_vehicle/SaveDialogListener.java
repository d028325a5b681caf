/*
 * Dialog button handler that saves the vehicle item, sets result code 101 for the calling screen
 * and finishes; saveItem runs before finish.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.content.DialogInterface;

class SaveDialogListener implements DialogInterface.OnClickListener {
	final VehicleItemActivity activity;
	
	SaveDialogListener(VehicleItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveItem();
	    
    	activity.setResult(101);
    	activity.finish();
	}
	
}
