/*
 * Reacts to scanner messages by their what code: 4 looks the trimmed text up as a product code, 1
 * and 3 show an error dialog asking for a new connection, and 2 shows a short toast.
 */
package com.gartedex.aclient.documents.supply;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class SupplyListMessageHandler extends Handler
{
    final SupplyListActivity activity;

    SupplyListMessageHandler(SupplyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        // Every message is read as carrying a String in obj; for code 4 it must not be null, since
        // it is trimmed.
        String text = (String) message.obj;
        switch (message.what)
        {
            case 4: // scanned code
                activity.findProductByCode(text.trim());
                return;
            case 1: // scanner error
            case 3:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("Уведомление");
                alertDialog.setMessage("Ошибка при работе со сканером (" + text + "). Необходимо новое подключение!");
                alertDialog.setNegativeButton("Ок", null);
                alertDialog.show();
                return;
            case 2: // scanner connected
                // Codes other than 1 to 4 fall through the switch and are ignored.
                Toast.makeText(activity, "Сканер подключен (" + text + ")", Toast.LENGTH_SHORT).show();
        }
    }
}
