package com.gartedex.aclient;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

/**
 * OK of the restore dialog: checks the restore password when the server set one, then asks the
 * server for the backup of the device with the IMEI entered.
 */
class RestoreBackupConfirmListener implements DialogInterface.OnClickListener {
	final RestoreBackupClickListener owner;
	final EditText passwordField;
	final String password;
	final EditText imeiField;

	RestoreBackupConfirmListener(RestoreBackupClickListener owner, EditText passwordField, String password, EditText imeiField) {
		this.owner = owner;
		this.passwordField = passwordField;
		this.password = password;
		this.imeiField = imeiField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Context context = owner.owner;
		if (!TextUtils.isEmpty(password) && !password.equals(passwordField.getText().toString())) {
			Toast.makeText(context, "Неверный пароль!", Toast.LENGTH_SHORT).show();
			AppUtils.writeLog("Попытка восстановления БД! Неверный пароль!");
			return;
		}
		String imei = imeiField.getText().toString().trim();
		// An empty name would make the task send a backup instead of restoring one.
		if (imei.length() == 0) {
			Toast.makeText(context, "Не указан IMEI", Toast.LENGTH_SHORT).show();
			return;
		}
		AppUtils.writeLog("Восстановление БД из резервной копии " + imei);
		new DatabaseRestoreTask(context, imei).execute();
	}
}
