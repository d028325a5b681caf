/*
 * Exports the app preferences when this preference is clicked. A non-empty returned path is
 * reported in a toast and in the log; null or empty output shows nothing. Returning true marks the
 * click as handled.
 */
package com.gartedex.aclient;

import android.preference.Preference;
import android.widget.Toast;

class PreferencesExportClickListener implements Preference.OnPreferenceClickListener {
	final PreferencesActivity activity;
	PreferencesExportClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}
	
	public boolean onPreferenceClick(Preference preference) {
		String path = AppUtils.exportPreferences(activity);
		if (path != null && !path.equals("")) {
			Toast.makeText(activity,
					"Файл параметров выгружен: " + path,
					Toast.LENGTH_SHORT).show();
			AppUtils.log("Файл параметров выгружен " + path);
		}
        return true;
    }
}
