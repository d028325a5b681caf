/*
 * Cancel-button handler for a file download: it clears the app's exchange-running flag, cancels
 * and disposes the task, logs the file name and closes the progress dialog.
 */
package com.gartedex.aclient;

import android.util.Log;
import android.view.View;


class CancelDownloadClickListener implements View.OnClickListener {
    final FileDownloadTask task;

    CancelDownloadClickListener(FileDownloadTask task) {
        this.task = task;
    }

    public void onClick(View view) {
        Log.v("ExchangeServer", "canceled");
        this.task.app.setExchangeRunning(false);
        this.task.cancel(true);
        this.task.dispose();
        StringHelper.appendAndLog(new StringBuilder().append("ExchangeFileServer:Отмена загрузки файла "), this.task.fileName);
        this.task.dialog.closeDialog();
    }
}
