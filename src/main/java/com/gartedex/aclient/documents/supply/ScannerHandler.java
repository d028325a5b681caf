/*
 * Receives scanner messages for the serials screen: shows an error dialog or a connection toast,
 * or marks a scanned serial as selected. msg.obj is read as the message text before the code is
 * checked, and codes other than 1 to 4 are ignored.
 */
package com.gartedex.aclient.documents.supply;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.gartedex.aclient.SerialItem;

class ScannerHandler extends Handler {
	
	final SerialsSupplyActivity activity;
	
	@Override
	public void handleMessage(Message msg) {
		AlertDialog.Builder builder;
		EditText input;
		String s = (String) msg.obj;
		
		// Codes 1 and 3 show the same blocking error dialog with the text, 2 shows a short toast,
		// 4 carries a scanned value.
		switch (msg.what) {
		case 1:
		case 3:
			builder = new AlertDialog.Builder(activity);
			builder.setTitle("Уведомление");
			builder.setMessage("Ошибка при работе со сканером (" + s + "). Необходимо новое подключение!");
			builder.setNegativeButton("Ок", null);
			builder.show();
			break;
		case 2:
			Toast.makeText(activity, "Сканер подключен (" + s + ")", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			// Trimmed so whitespace around the scanned value does not stop the equals match with
			// serialId.
			s = s.trim();
			input = activity.etManualInput;
			// The manual input field may not exist yet, so it is filled only when present.
			if (input != null) {
				input.setText(s);
			}
			// Only the first matching serial is marked and released, the return skipping the rest;
			// with no match only the input field changes.
			for (SerialItem item : activity.serials) {
				if (item.serialId.equals(s)) {
					item.hasRecord = true;
					item.release();
					Toast.makeText(activity, "Серийный номер " + s + " выбран!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			break;
		}
	}
	
	ScannerHandler(SerialsSupplyActivity activity) {
		this.activity = activity;
	}	
}
