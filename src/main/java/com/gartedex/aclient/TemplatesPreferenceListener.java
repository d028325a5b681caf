/*
 * Opens the custom templates screen when its preference is clicked.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.preference.Preference;

class TemplatesPreferenceListener implements Preference.OnPreferenceClickListener {
	final PreferencesActivity activity;

	TemplatesPreferenceListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(preference.getContext(), CustomTemplatesActivity.class);
		activity.startActivity(intent);
		// Returning false marks the click as not handled, so the preference's default click
		// handling still runs.
		return false;
	}
}
