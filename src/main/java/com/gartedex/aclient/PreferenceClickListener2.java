/*
 * Shows the crash dumps when the preference is clicked on the preferences screen.
 */
package com.gartedex.aclient;

import android.preference.Preference;

class PreferenceClickListener2 implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    PreferenceClickListener2(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.activity.showCrasDumps(null);
        // Returning false reports the click as unhandled, so the preference's default click
        // handling still runs.
        return false;
    }
}
