package com.gartedex.aclient;

import android.preference.Preference;

class PreferenceClickListener3 implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    PreferenceClickListener3(PreferencesActivity preferencesActivity) {
        activity = preferencesActivity;
    }

    public boolean onPreferenceClick(Preference preference) {
        activity.showCurrencyDialog();
        // Returning false lets the preference's default click handling run after
        // showCurrencyDialog.
        return false;
    }
}
