/*
 * Opens the privacy policy web page in an external viewer when its preference is clicked.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {

    final PreferencesActivity activity;

    PrivacyPolicyClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://company.example/mtdata/privacy_policy.html"));
            activity.startActivity(i);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
