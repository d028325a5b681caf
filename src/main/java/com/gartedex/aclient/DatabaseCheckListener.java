package com.gartedex.aclient;

import android.app.AlertDialog;
import android.database.Cursor;
import android.preference.Preference;

import com.crashlytics.android.Crashlytics;

/**
 * "Проверить базу": runs SQLite's integrity check over the client database and shows its answer.
 */
class DatabaseCheckListener implements Preference.OnPreferenceClickListener {
	final PreferencesActivity activity;

	DatabaseCheckListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		StringBuilder problems = new StringBuilder();
		String message;
		BaseDatabase db = new DatabaseHelper(activity);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.rawQuery("PRAGMA integrity_check", null);
				try {
					while (c.moveToNext()) {
						String row = c.getString(0);
						if (!"ok".equalsIgnoreCase(row))
							problems.append(row).append('\n');
					}
				} finally {
					c.close();
				}
				message = problems.length() == 0 ? "Ошибок в базе данных не обнаружено" : "Обнаружены ошибки:\n" + problems;
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				message = "Ошибка проверки базы данных: " + e.getMessage();
			} finally {
				db.close();
			}
		}
		AppUtils.writeLog("Проверка БД: " + message);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Проверка базы данных");
		builder.setMessage(message);
		builder.setPositiveButton("ОК", null);
		builder.show();
		return true;
	}
}
