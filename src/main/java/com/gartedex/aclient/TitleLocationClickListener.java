/*
 * Opens the system location settings for a result with request code 0 when the title's location
 * view is tapped.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class TitleLocationClickListener implements View.OnClickListener {
	final TitleActivity activity;

	TitleLocationClickListener(TitleActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
	}
}
