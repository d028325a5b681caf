/*
 * Reacts to scanner messages by their what code: 2 shows a connected toast, 4 looks up the product
 * by the scanned code, 1 and 3 show an error dialog asking for a new connection, and any other
 * code is ignored.
 */
package com.gartedex.aclient.documents.remains;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScannerMessageHandler extends Handler
{
  final RemainsListActivity activity;

  ScannerMessageHandler(RemainsListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    // Every message's obj is cast to String; code 4 needs it non-null, since it is trimmed.
    String text = (String)message.obj;
    switch (message.what)
    {
    case 2:
      Toast.makeText(this.activity, "Сканер подключен (" + text + ")", Toast.LENGTH_SHORT).show();
      return;
    case 4:
      RemainsListActivity.findProductByCode(this.activity, text.trim());
      return;
    case 1:
    case 3:
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      builder.setTitle("Уведомление");
      builder.setMessage("Ошибка при работе со сканером (" + text + "). Необходимо новое подключение!");
      builder.setNegativeButton("Ок", null);
      builder.show();
      return;
    default:
      return;
    }
  }
}
