package com.gartedex.aclient;

import android.util.Log;
import android.view.View;

class CancelBackupListener implements View.OnClickListener {

    final DatabaseRestoreTask task;

    CancelBackupListener(DatabaseRestoreTask databaseRestoreTask) {
        task = databaseRestoreTask;
    }

    @Override
    public void onClick(View view) {
        Log.v("ExchangeServer", "canceled");
        // The exchange flag is cleared and the task cancelled before the dialog closes; the task
        // then releases its connection.
        task.app.setExchangeRunning(false);
        task.cancel(true);
        task.dialog.closeDialog();
        AppUtils.writeLog("Отмена резервного копирования");
        task.dispose();
    }
}
