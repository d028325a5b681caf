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
        // Progress is deactivated and the task cancelled before the dialog closes. The listener is
        // still told it finished.
        task.progress.setActive(false);
        task.cancel(true);
        task.closeProgress();
        AppUtils.writeLog("Отмена резервного копирования");
        task.listener.onFinished();
    }
}
