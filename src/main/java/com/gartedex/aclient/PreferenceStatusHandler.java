/*
 * Handler that updates the pref_scanner_connect preference. The message's obj becomes the summary,
 * and the message's what value sets the title: 1 and 3 set "Подключить" (Connect), 2 sets
 * "Отключить" (Disconnect), and any other value changes nothing.
 */
package com.gartedex.aclient;

import android.os.Handler;
import android.os.Message;
import android.preference.Preference;

class PreferenceStatusHandler extends Handler {
    final PreferencesActivity activity;

    PreferenceStatusHandler(PreferencesActivity preferencesActivity) {
        activity = preferencesActivity;
    }

    public void handleMessage(Message message) {
        // The cast runs before the switch, so a non-String obj throws ClassCastException even for
        // ignored codes. A null obj is accepted.
        String message2 = (String) message.obj;
        Preference findPreference = activity.getPreferenceScreen().findPreference("pref_scanner_connect");
        switch (message.what) {
            case 1:
                findPreference.setSummary(message2);
                findPreference.setTitle("Подключить");
                return;
            case 2:
                findPreference.setSummary(message2);
                findPreference.setTitle("Отключить");
                return;
            case 3:
                findPreference.setSummary(message2);
                findPreference.setTitle("Подключить");
                return;
            default:
                return;
        }
    }
}
