/*
 * Click version of the save dialog handler: saves the item, returns result code 101 to the caller
 * and closes the screen.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class SaveItemClickListener implements View.OnClickListener {
	final VehicleItemActivity activity;
	
	SaveItemClickListener(VehicleItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.saveItem();
    	activity.setResult(101);
    	activity.finish();
	}
}
