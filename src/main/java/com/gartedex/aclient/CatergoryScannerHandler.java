/*
 * Handles scanner messages for the category tree screen on the handler's thread, switching on
 * msg.what with msg.obj read as a String. Codes 1 and 3 show an error dialog asking for a new
 * scanner connection, and code 2 shows a short "connected" toast. Code 4 starts a barcode search,
 * and any other code is ignored.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class CatergoryScannerHandler extends Handler {

	final CatergoryTreeActivity activity;

	CatergoryScannerHandler(CatergoryTreeActivity catergoryTreeActivity) {

		activity = catergoryTreeActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The cast happens before the switch, so every message must carry a String or null in obj.
		String name = (String) msg.obj;
		AlertDialog.Builder builder;
		switch (msg.what) {
		case 1:
		case 3:
			builder = new AlertDialog.Builder(activity);
			builder.setTitle("Уведомление");
			builder.setMessage("Ошибка при работе со сканером (" + name
					+ "). Необходимо новое подключение!");
			builder.setNegativeButton("Ок", null);
			builder.show();
			break;
		case 2:
			Toast.makeText(activity, "Сканер подключен (" + name + ")",
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			// The barcode is trimmed before searching, so code 4 needs a non-null obj.
			CatergoryTreeActivity.searchByBarcode(activity, name.trim());
			break;
		}
	}
}
