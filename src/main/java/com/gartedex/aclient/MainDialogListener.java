/*
 * Dialog button handler that calls the activity's onDialogConfirmed whatever button index it
 * receives. It holds no state besides the activity.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class MainDialogListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onDialogConfirmed();
    }
}
