/*
 * Shows scanner status to the user based on msg.what, treating msg.obj as a String, and forwards
 * scanned text to the product list.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScannerMessageHandler extends Handler {
    final ProductListActivity activity;

    ScannerMessageHandler(ProductListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String str = (String) msg.obj;
        // Codes 1 and 3 both show a reconnect dialog, and code 2 shows a connected toast. Code 4
        // passes the trimmed text to ProductListActivity.access$4000, and any other code is
        // ignored.
        switch (msg.what) {
            case 1:
            case 3:
                AlertDialog.Builder ad = new AlertDialog.Builder(this.activity);
                ad.setTitle("Уведомление");
                ad.setMessage("Ошибка при работе со сканером (" + str + "). Необходимо новое подключение!");
                ad.setNegativeButton("Ок", null);
                ad.show();
                return;
            case 2:
                Toast.makeText(this.activity, "Сканер подключен (" + str + ")", Toast.LENGTH_SHORT).show();
                return;
            case 4:
                ProductListActivity.access$4000(this.activity, str.trim());
        }
    }
}
