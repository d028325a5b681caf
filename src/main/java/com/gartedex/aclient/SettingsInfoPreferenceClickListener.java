/*
 * Clicking the preference exports the app settings and reports the outcome in a short toast.
 */
package com.gartedex.aclient;

import android.preference.Preference;
import android.widget.Toast;

class SettingsInfoPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final PreferencesActivity activity;

    SettingsInfoPreferenceClickListener(PreferencesActivity preferencesActivity) {
        activity = preferencesActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String exportPath = AppUtils.exportSettings(activity);
        // A null or empty export path counts as failure. Either way the method returns true,
        // marking the click as handled.
        if (exportPath == null || exportPath.equals("")) {
            Toast.makeText(activity, "Ошибка выгрузки настроек", Toast.LENGTH_SHORT).show();
            return true;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Настройки выгружены: ");
        sb.append(exportPath);
        Toast.makeText(activity, sb.toString(), Toast.LENGTH_SHORT).show();
        return true;
    }
}
