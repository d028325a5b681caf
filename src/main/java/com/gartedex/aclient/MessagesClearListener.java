/*
 * Confirmation handler that clears the activity's messages, calls its crossDismiss, then dismisses
 * the dialog, whichever button index arrives.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class MessagesClearListener implements DialogInterface.OnClickListener {
    final MessagesActivity activity;

    MessagesClearListener(MessagesActivity messagesactivity) {
        super();
        activity = messagesactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.clearMessages();
        activity.crossDismiss();
        dialoginterface.dismiss();
    }
}
