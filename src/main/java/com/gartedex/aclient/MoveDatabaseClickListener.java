/*
 * Moves the client_data.db file between the app's database directory and an external databases
 * folder when the preference is clicked. The stored prefMoveDB value picks the direction: 0 copies
 * from the app database path to the external folder, and any other value copies the external file
 * back. After a successful copy the source file is deleted, the path summary and the move title
 * are updated, prefMoveDB flips between 0 and 1, and a success message is shown and logged.
 * Otherwise a failure message is shown and logged, and the preference keeps its value.
 */
package com.gartedex.aclient;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.Log;
import android.widget.Toast;


import java.io.File;

class MoveDatabaseClickListener implements Preference.OnPreferenceClickListener {
	final PreferencesActivity activity;

	@Override
	public boolean onPreferenceClick(Preference preference) {
		SharedPreferences sp = activity.moveDbPreference.getPreferenceManager().getSharedPreferences();
		int type = sp.getInt("prefMoveDB", 0);
		Log.v("prefMoveDB", "prefMoveDB " + type);
		String sdFolder =  AppUtils.getExternalPath("databases/");
		String dataPath = activity.getDatabasePath("client_data.db").getParent() + "/";
		String destination = activity.getDatabasePath("client_data.db")
				.toString();
		String source = StringHelper.concat(sdFolder, "client_data.db");
		// source and destination start out set for the external-to-internal move. For type 0 they
		// are swapped and the external folder is created first.
		if (type == 0) {
			// внутренняя память
			AppUtils.createFolder(sdFolder);
			destination = source;
			source = activity.getDatabasePath("client_data.db")
					.toString();

		} else {
			// sd
			AppUtils.createFolder(dataPath);

		}
		boolean result = false;
		try {
			if (!AppUtils.copyFile(source, destination)) throw new Exception("copyFile failed");
			// The source is deleted only after the copy succeeds. On failure the
			// preference keeps its value.
			new File(source).delete();
			result = true;
		} catch (Exception e) {
			StringHelper.logException(e,StringHelper.builder("moveDB() :"));
		}
		if (result) {
			activity.dbPathPreference.setSummary(AppUtils.getDatabaseLocation(activity));
			// Title and summary are chosen from the old type, before it flips. After a move to SD
			// (type 0), the title offers moving the database back to the device.
			activity.moveDbPreference.setTitle(type == 0 ? "Перенести базу на устройство" : "Перенести базу на SD");
			activity.moveDbPreference.setSummary(type == 0 ? "База данных находится на SD-карте" : "База данных находится на устройстве");
			type = type == 0 ? 1 : 0;

			sp.edit().putInt("prefMoveDB", type).apply();

			String message = "База данных успешно перемещена";
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			AppUtils.writeLog(message);

		} else {
			String message = "При переносе базы данных возникла ошибка";
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			AppUtils.writeLog(message);
		}

		return true;
	}

	MoveDatabaseClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}
}
