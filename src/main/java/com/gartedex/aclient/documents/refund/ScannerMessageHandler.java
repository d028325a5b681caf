/*
 * Turns scanner messages into UI on the handler's looper. Codes 1 and 3 show an alert embedding
 * the message text, 2 a short toast with it, and 4 passes the trimmed text to findProductByCode;
 * other codes are ignored.
 */
package com.gartedex.aclient.documents.refund;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScannerMessageHandler extends Handler {
    final RefundListActivity activity;

    ScannerMessageHandler(RefundListActivity refundlistactivity) {
        activity = refundlistactivity;
    }

    @Override
    public void handleMessage(Message message) {
        // The cast runs before the switch, so obj must be a String or null for every code; code 4
        // also needs it non-null for trim.
        String s = (String)message.obj;
        switch(message.what)
        {
        case 1:
        case 3:
            // The alert has only one button, which has a null listener, so it just dismisses the
            // alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("\u0423\u0432\u0435\u0434\u043E\u043C\u043B\u0435\u043D\u0438\u0435");
            builder.setMessage((new StringBuilder()).append("\u041E\u0448\u0438\u0431\u043A\u0430 \u043F\u0440\u0438 \u0440\u0430\u0431\u043E\u0442\u0435 \u0441\u043E \u0441\u043A\u0430\u043D\u0435\u0440\u043E\u043C (").append(s).append("). \u041D\u0435\u043E\u0431\u0445\u043E\u0434\u0438\u043C\u043E \u043D\u043E\u0432\u043E\u0435 \u043F\u043E\u0434\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u0435!").toString());
            builder.setNegativeButton("\u041E\u043A", null);
            builder.show();
            break;
        case 2:
            Toast.makeText(activity, (new StringBuilder()).append("\u0421\u043A\u0430\u043D\u0435\u0440 \u043F\u043E\u0434\u043A\u043B\u044E\u0447\u0435\u043D (").append(s).append(")").toString(), Toast.LENGTH_SHORT).show();
            break;
        case 4:
            // Trimming drops leading and trailing whitespace, such as a line ending after the
            // code.
            activity.findProductByCode(s.trim());
            break;
        default:
            break;
        }
    }
}
