/*
 * The dialog's confirm button reads the typed message, shows a long toast, and starts a
 * SendReportTask with the message as its only parameter.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class SendReportClickListener implements DialogInterface.OnClickListener {

    final EditText messageInput;
    final Context context;

    SendReportClickListener(EditText editText, Context context2) {
        messageInput = editText;
        context = context2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String str = messageInput.getText().toString();
        Toast.makeText(context, "Отправка отчета...", Toast.LENGTH_LONG).show();
        new SendReportTask(context).execute(new String[]{str});
    }
}
