/*
 * Handles the cancel button of an exchange progress dialog, choosing among three cases from the
 * task's connected and cancelled flags.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
		final ExchangeTask task;

		CancelClickListener(ExchangeTask task) {
			this.task = task;
		}

		@Override
		public void onClick(View v) {
			Log.v("ExchangeServer", "canceled");
			// Before a connection exists, the task is stopped and disposed at once without asking.
			if (!task.connected) {
				task.app.setExchangeRunning(false);
				task.cancel(true);
				task.dispose();
				AppUtils.log("Отмена подключения к серверу");
				task.dialog.closeDialog();
			} else {
				if (!task.cancelled) {
					AlertDialog.Builder builder = new AlertDialog.Builder(task.context);
					builder.setMessage("Вы действительно хотите отменить обмен?")
					       .setCancelable(true)
					       .setPositiveButton("Да", new ConfirmListener(CancelClickListener.this))
					       .setNegativeButton("Нет", null);
					// The confirmation is skipped while the owning activity is finishing, so no
					// dialog is shown over a window being torn down.
					if (!(task.context instanceof Activity) || !((Activity) task.context).isFinishing())
						builder.show();
				} else {
					// Once the exchange is already cancelled, the button only closes the progress
					// dialog.
					AppUtils.log("Закрытие обмена");
					task.dialog.closeDialog();
				}
			}
		}
	}
