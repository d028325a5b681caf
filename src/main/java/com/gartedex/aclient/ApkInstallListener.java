/*
 * On click, copies the first APK found in the app's files directory or on the SD card to
 * upgrade/install.apk on the SD card, deletes the source, then opens the system package installer
 * on the copy. The prefMoveDB preference picks the source folder. The copy goes through a 1 KB
 * buffer, and any IOException is logged and ends the click before the installer starts. Above SDK
 * level 23 the copy is passed as a FileProvider content URI, otherwise as a plain file URI.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ApkInstallListener implements View.OnClickListener {

	final TitleActivity activity;
	ApkInstallListener(TitleActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Without an SD card there is nowhere to stage the copy, so only a toast is shown.
		if (!AppUtils.isSdCardAvailable()) {
			Toast.makeText(activity, "Невозможно запустить обновление:\nОтсутствует SD-карта.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String path = AppPreferences.from(activity).getInt("prefMoveDB", 0) == 0 ? activity.getFilesDir()
				+ "/" : AppUtils.getSdCardDir();
		final String[] fileNames = AppUtils.listApkFiles(path);
		if (fileNames.length <= 0)
			return;
		
		// Only the first listed name is used; any other APKs stay where they are.
		String fileName = path + fileNames[0];
		Log.v("TitleActivity", fileName);
		String fileNameNew = AppUtils.getSdCardPath("upgrade/install.apk");
		Log.v("TitleActivity", fileNameNew);
		(new File(AppUtils.getSdCardPath("upgrade/"))).mkdirs();
		
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fileName);
			out = new FileOutputStream(fileNameNew);

			// Перемещение файла
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			// Закрытие потоков
			out.close();
			in.close();

			// Удаление исходного файла
			(new File(fileName)).delete();

		} catch (IOException e) {
			e.printStackTrace();
			AppUtils.log("moveFile(" + fileName + ", " + fileNameNew + ") :" + e.getMessage());
			return;
		} finally {
			if (out != null)
				try { out.close(); } catch (IOException ignored) { }
			if (in != null)
				try { in.close(); } catch (IOException ignored) { }
		}
		// Вызов подключения файла пакета
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		// с Android 7 файл передается установщику через FileProvider
		Uri apkUri = Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(activity, activity.getPackageName(), new File(fileNameNew))
				: Uri.fromFile(new File(fileNameNew));
		myIntent.setDataAndType(apkUri,
				"application/vnd.android.package-archive");
		// The read grant lets the installer open the FileProvider content URI.
		myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(myIntent);
	}
}
