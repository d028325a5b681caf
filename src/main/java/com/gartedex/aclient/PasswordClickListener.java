/*
 * Guards access to the preferences screen with the admin password stored in the database
 * parameters.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class PasswordClickListener implements View.OnClickListener {
	final ExchangeActivity activity;

	PasswordClickListener(ExchangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String adminPassword = DatabaseHelper.getParam(activity, "prefAdminPass", "", String.class);
		// If the stored password is non-empty, a password dialog is shown and LoginCallback
		// handles the result. If it is empty, the preferences open directly.
		if (adminPassword.length() > 0) {
			AppUtils.showPasswordDialog(activity, "Пароль", new LoginCallback(this));
		} else {
			activity.startActivity(new Intent(activity, PreferencesActivity.class));
		}
	}
}
