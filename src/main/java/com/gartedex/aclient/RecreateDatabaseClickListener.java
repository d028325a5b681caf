package com.gartedex.aclient;

import android.preference.Preference;

/**
 * "Очистить базу": asks for the admin password before the database is cleared or recreated.
 */
class RecreateDatabaseClickListener implements Preference.OnPreferenceClickListener {
	final PreferencesActivity activity;

	RecreateDatabaseClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.showRecreateDatabaseDialog();
		return true;
	}
}
