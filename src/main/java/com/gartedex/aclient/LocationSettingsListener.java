/*
 * Answers a location dialog button by opening the system location settings for a result.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsListener implements
		DialogInterface.OnClickListener {

	final MainActivity activity;

	LocationSettingsListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		// Drops the activity's reference to the dialog once the settings screen has been launched.
		activity.locationDialog = null;
	}
}
