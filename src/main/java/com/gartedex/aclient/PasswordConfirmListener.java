/*
 * Confirm handler of the password dialog in preferences. When the typed text matches the expected
 * password, it clears the database and passes along the checkbox state. Otherwise it shows a
 * wrong-password toast and logs the failed clearing attempt.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

class PasswordConfirmListener implements DialogInterface.OnClickListener
{
	final PreferencesActivity activity;
	final CompoundButton checkBox;
	final EditText passwordField;
	final String password;

	PasswordConfirmListener(PreferencesActivity preferencesactivity, EditText edittext, String s, CompoundButton compoundbutton)
	{
		activity = preferencesactivity;
		passwordField = edittext;
		password = s;
		checkBox = compoundbutton;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		// The comparison is exact and case-sensitive.
		if(!passwordField.getText().toString().equals(password))
		{
			Toast.makeText(activity, "Неверный пароль!", Toast.LENGTH_SHORT).show();
			AppUtils.log("Попытка очистки БД! Неверный пароль!");
		} else
		{
			activity.clearDatabase(checkBox.isChecked());
		}
	}
}
