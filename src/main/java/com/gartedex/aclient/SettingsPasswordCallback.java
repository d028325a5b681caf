/*
 * Password callback that guards the settings screen. A change event reports a wrong password in a
 * toast, and a load event opens PreferencesActivity for a result with request code 107.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.widget.Toast;

import com.gartedex.aclient.classes.DataListener;

class SettingsPasswordCallback implements DataListener {
	final TitleClickListener2 screen;
	
	SettingsPasswordCallback(TitleClickListener2 screen) {
		this.screen = screen;
	}

	@Override
	public void onDataChanged() {
		Toast.makeText(screen.activity,
				"Неверный пароль!",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataLoaded() {
		screen.activity.startActivityForResult(
				new Intent(screen.activity, PreferencesActivity.class),
				107);
	}
}
