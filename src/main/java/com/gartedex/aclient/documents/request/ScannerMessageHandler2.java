/*
 * Turns scanner messages into UI actions on the product choice screen; msg.obj is read as the
 * message text.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScannerMessageHandler2 extends Handler {
	
	final ProductChoiceActivity activity;
	
	ScannerMessageHandler2(ProductChoiceActivity act) {
		this.activity = act;
	}
	
	@Override
	public void handleMessage(Message msg) {
		String message = (String)msg.obj;
		switch (msg.what) {
		// Codes 1 and 3 show an error alert asking for a new connection, code 2 shows a
		// "connected" toast, and code 4 looks up a product by the trimmed text. Any other code is
		// ignored.
		case 1:
		case 3:
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setTitle("Уведомление");
			adb.setMessage("Ошибка при работе со сканером ("
					+ message + "). Необходимо новое подключение!");
			adb.setNegativeButton("Ок", null);
			adb.show();
			break;
		case 2:
			Toast.makeText(activity, "Сканер подключен ("
					+ message + ")", Toast.LENGTH_SHORT).show();
			break;
		case 4 :
			ProductChoiceActivity.findProductByCode(this.activity, message.trim());
			break;		
		default: break; 
		}
	}
}
