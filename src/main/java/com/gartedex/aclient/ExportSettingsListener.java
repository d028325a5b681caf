package com.gartedex.aclient;

import android.app.Activity;
import android.preference.Preference;
import android.widget.Toast;

// обработчик выгрузки настроек приложения на SD
class ExportSettingsListener implements Preference.OnPreferenceClickListener
{
	final PreferencesActivity activity;

	ExportSettingsListener(PreferencesActivity preferencesActivity)
	{
		activity = preferencesActivity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Activity p1 = activity;
		// проверить sd на наличие
		boolean sdPresent = AppUtils.isSdCardPresent();
		if (sdPresent)
		{
			try
			{
				String PACKAGE_NAME = p1.getBaseContext().getPackageName();
				String folderPath = AppUtils.getExportFolder();
				String filePath = folderPath + PACKAGE_NAME + "_preferences.xml";
				String preferencesFilePath = p1.getApplicationInfo().dataDir + "/shared_prefs/" + PACKAGE_NAME + "_preferences.xml";

				AppUtils.createFolder(folderPath);
				AppUtils.copyFile(filePath, preferencesFilePath);				
				
				Toast.makeText(p1, "Настройки загружены: " + filePath, Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				// A failure is logged and shown to the user; the process is kept alive.
				AppUtils.writeLog("exportSettings(): " + e.getMessage());
				Toast.makeText(p1, "Ошибка загрузки настроек: " + e.getMessage(), Toast.LENGTH_LONG).show();
				return false;
			}				
		}
		
		// завершить процесс
		android.os.Process.killProcess(android.os.Process.myPid());
		// The process is ended unless the export failed, so the return below is
		// never reached.
		System.exit(1);	
		
		return false;
	}	
}
