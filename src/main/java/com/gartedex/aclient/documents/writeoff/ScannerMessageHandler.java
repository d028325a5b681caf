/*
 * Handles scanner messages with the message text in obj. An error shows a notice dialog asking for
 * a new connection, a connection shows a short toast with the text, and a scanned code is trimmed
 * and looked up through findProductByCode. Messages with any other what value are ignored.
 */
package com.gartedex.aclient.documents.writeoff;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScannerMessageHandler extends Handler {
   final WriteOffListActivity activity;

   ScannerMessageHandler(WriteOffListActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message message) {
      String text = (String)message.obj;
      int what = message.what;
      // 1 and 3 report a scanner error, 2 a connection, 4 a scanned code
      if (what != 1 && what != 3) {
         if (what != 2) {
            if (what == 4) {
               this.activity.findProductByCode(text.trim());
            }
         } else {
            Toast.makeText(this.activity, "Сканер подключен (" + text + ")", Toast.LENGTH_SHORT).show();
         }
      } else {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
         builder.setTitle("Уведомление");
         builder.setMessage("Ошибка при работе со сканером (" + text + "). Необходимо новое подключение!");
         builder.setNegativeButton("Ок", null);
         builder.show();
      }
   }
}
