/*
 * Opens the system Bluetooth settings screen from a preference click, and shows an error toast if
 * the launch fails.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

class BluetoothSettingsClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    BluetoothSettingsClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        try {
            Intent intent = new Intent();
            // This is the same action string as Settings.ACTION_BLUETOOTH_SETTINGS; if no app
            // handles it, startActivity throws and the catch shows the toast.
            intent.setAction("android.settings.BLUETOOTH_SETTINGS");
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.activity, "Ошибка открытия настроек Bluetooth", Toast.LENGTH_SHORT).show();
        }

        // Returning false reports the click as not handled, so default preference handling still
        // applies.
        return false;
    }
}
