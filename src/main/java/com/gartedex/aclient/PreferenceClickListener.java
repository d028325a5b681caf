/*
 * Preference click handler that toggles the app-wide Bluetooth scanner held by AClientApp: it
 * stops the scanner when connected and otherwise starts connecting.
 */
package com.gartedex.aclient;

import android.preference.Preference;

import com.external.CustomClasses.BluetoothScanner;

class PreferenceClickListener implements Preference.OnPreferenceClickListener {
   final PreferencesActivity activity;

   PreferenceClickListener(PreferencesActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      BluetoothScanner scanner = ((AClientApp)this.activity.getApplication()).bluetoothScanner;
      if(scanner.isConnected()) {
         scanner.stop();
      } else {
         scanner.startConnect();
      }

      // Returning false leaves the click unhandled, so the preference's default click handling
      // still runs.
      return false;
   }
}
