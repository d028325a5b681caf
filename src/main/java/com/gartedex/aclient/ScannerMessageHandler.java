/*
 * Handles scanner messages whose msg.obj is read as a string naming the scanner or carrying data.
 * Codes 1 and 3 show an alert that asks for a new connection, and code 2 shows a connected toast.
 * Code 4 passes the trimmed text to the activity's handleScanData, and any other code is ignored.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScannerMessageHandler extends Handler {

	final SearchActivity activity;

	ScannerMessageHandler(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String name = (String) msg.obj;
		switch (msg.what) {
        case 1:
        case 3:
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("Уведомление");
            dialog.setMessage("Ошибка при работе со сканером (" + name + "). Необходимо новое подключение!");
            dialog.setNegativeButton("Ок", null);
            dialog.show();
            break;
        case 2:
            Toast.makeText(activity, "Сканер подключен (" + name + ")",Toast.LENGTH_SHORT).show();
            break;
        case 4:
            // Trimming strips surrounding whitespace, such as a trailing line end, before the data
            // reaches handleScanData.
            String msgInbound = name.trim();
            activity.handleScanData(msgInbound);
            break;
        default:
            break;
		}
	}
}
