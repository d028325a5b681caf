/*
 * Turns scanner messages posted to this handler's thread into UI actions for the serial search
 * screen, with msg.obj carrying a string.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScannerMessageHandler2 extends Handler {
	final SearchSerialsActivity activity;

	ScannerMessageHandler2(SearchSerialsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The cast requires obj to be a String. Codes 1 and 3 show a dialog asking for a new
		// connection, 2 shows a toast, 4 searches by code, and other codes are ignored.
		String message = (String) msg.obj;
		AlertDialog.Builder builder;
		switch (msg.what) {
		case 1:
		case 3:
			builder = new AlertDialog.Builder(this.activity);
			builder.setTitle("Уведомление");
			builder.setMessage("Ошибка при работе со сканером (" + message + "). Необходимо новое подключение!");
			builder.setNegativeButton("Ок", null);
			builder.show();
			break;
		case 2: // new device
		{
			Toast.makeText(this.activity, "Сканер подключен (" + message + ")", Toast.LENGTH_SHORT).show();
		}
			break;
		case 4:
			// trim removes surrounding whitespace such as line endings from the scanned code, and
			// needs a non-null message.
			SearchSerialsActivity.findByCode(activity, message.trim());
			break;
		}
	}
}
