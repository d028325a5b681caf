/*
 * Preference click handler that opens the send-report comment dialog. Returning false leaves the
 * click unhandled, so the preference's default handling still runs.
 */
package com.gartedex.aclient;

import android.preference.Preference;

class PreferenceClickListener4 implements Preference.OnPreferenceClickListener
{

PreferenceClickListener4(PreferencesActivity preferencesActivity)
{
}

@Override
public boolean onPreferenceClick(Preference preference)
{
	SendReportTask.showCommentDialog(preference.getContext());
	return false;
}

}
