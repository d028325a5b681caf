/*
 * Checks the license key typed into the dialog against the owner's imei. A key that fails
 * AppUtils.checkLicenseKey only brings up a long toast and is not saved. A valid key is stored as
 * prefKey, and PreferencesActivity is then started for a result with request code 107.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

class LicenseKeyDialogClickListener implements DialogInterface.OnClickListener {
	final TitleActivity owner;
	final EditText keyField;

	LicenseKeyDialogClickListener(TitleActivity owner, EditText keyField) {
		this.owner = owner;
		this.keyField = keyField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String key = keyField.getText().toString();
		if (!AppUtils.checkLicenseKey(owner.imei, key)) {
			Toast.makeText(owner,
					"Неверный лицензионный ключ!\nПРОГРАММА РАБОТАЕТ В ДЕМО-РЕЖИМЕ!",
					Toast.LENGTH_LONG).show();
		} else {
			AppPreferences.from(owner).edit().putString(
					"prefKey", key).apply();
			owner.startActivityForResult(new Intent(owner,
					PreferencesActivity.class), 107);
		}	
	}
}
