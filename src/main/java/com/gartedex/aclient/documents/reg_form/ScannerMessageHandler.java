/*
 * Turns scanner messages into feedback on the product list screen. Codes 1 and 3 show an error
 * dialog asking for a new connection, 2 shows a toast with the text, and 4 looks up a product by
 * the trimmed scanned code. Other codes are ignored. obj is cast before the switch, so it must be
 * a String or null.
 */
package com.gartedex.aclient.documents.reg_form;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScannerMessageHandler extends Handler
{
	final RegFromListActivity activity;
	
	ScannerMessageHandler(RegFromListActivity regFromListActivity)
	{
		activity = regFromListActivity;
		
	}
	
	public void handleMessage(Message message)
	{
		String text = (String)message.obj;
		switch (message.what)
		{
		default: 
			return;
		case 1: 
		case 3: 
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Уведомление");
			builder.setMessage("Ошибка при работе со сканером (" + text + "). Необходимо новое подключение!");
			builder.setNegativeButton("Ок", null);
			builder.show();
			return;
		case 2: 
			Toast.makeText(activity, "Сканер подключен (" + text + ")", Toast.LENGTH_SHORT).show();
			return;
		case 4: 
			activity.findProductByCode(text.trim());
			return;
		}
	}
}
