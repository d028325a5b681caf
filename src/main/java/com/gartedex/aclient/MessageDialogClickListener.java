/*
 * Dialog button handler that starts the message activity's download, whichever button index
 * arrives.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class MessageDialogClickListener implements DialogInterface.OnClickListener {
    final MessageActivity activity;

    MessageDialogClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.startDownload();
    }
}
