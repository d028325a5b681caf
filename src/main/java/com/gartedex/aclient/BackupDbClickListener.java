package com.gartedex.aclient;

import android.preference.Preference;

/**
 * Sends a backup copy of the database to the server (a DatabaseRestoreTask with no backup to
 * restore).
 */
class BackupDbClickListener implements Preference.OnPreferenceClickListener {
	final PreferencesActivity activity;

	BackupDbClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		AppUtils.writeLog("Резервное копирование БД");
		new DatabaseRestoreTask(activity, "").execute();
		return true;
	}
}
