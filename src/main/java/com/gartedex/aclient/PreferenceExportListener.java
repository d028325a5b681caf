/*
 * Preference click that exports the database through AppUtils.exportDatabase and, when that
 * returns a message, shows it in a toast and writes it to the log.
 */
package com.gartedex.aclient;

import android.preference.Preference;
import android.widget.Toast;

class PreferenceExportListener implements android.preference.Preference.OnPreferenceClickListener {
    final PreferencesActivity preferencesActivity;


    PreferenceExportListener(PreferencesActivity preferencesactivity) {
        this.preferencesActivity = preferencesactivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String message;
        // A null or empty result gives no feedback; true is still returned so the click counts as
        // handled. Duration 0x0 equals Toast.LENGTH_SHORT.
        if((message = AppUtils.exportDatabase(preferencesActivity)) != null && !message.equals("")) {
            Toast.makeText(preferencesActivity,
                "База данных выгружена: " + message, 0x0).show();
            AppUtils.writeLog("База данных выгружена " + message);
        }
        return true;
    }
}
