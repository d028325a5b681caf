/*
 * Closes the vehicle item screen without saving when the attached view is clicked.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.view.View;

class CancelItemClickListener implements View.OnClickListener {
	final VehicleItemActivity activity;
	
	CancelItemClickListener(VehicleItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
