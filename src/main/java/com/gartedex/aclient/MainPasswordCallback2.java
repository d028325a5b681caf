/*
 * Password check callback for the main screen. A change event reports a wrong password in a toast,
 * and a load event triggers the itManualAlt menu action.
 */
package com.gartedex.aclient;

import android.widget.Toast;

import com.gartedex.aclient.classes.DataListener;

class MainPasswordCallback2 implements DataListener {
	final MainActivity activity;
	MainPasswordCallback2(MainActivity activity) {
		this.activity = activity;
	}
	
	public void onDataChanged() {
		Toast.makeText(activity,
				"Неверный пароль!",
				Toast.LENGTH_SHORT).show();
	}
	
	public void onDataLoaded() {
		activity.menu.performIdentifierAction(R.id.itManualAlt, 0);
	}
}
