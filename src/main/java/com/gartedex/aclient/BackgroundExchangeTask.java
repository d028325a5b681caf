/*
 * Runs the exchange with no UI, so the progress and dialog hooks are empty. The task registers
 * with the owning service before it runs and unregisters when it finishes. On completion it
 * broadcasts event 5, then either refreshes app data and request status or logs the error message.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;


public class BackgroundExchangeTask extends ExchangeTask {

	final ExchangeService service;
	
	public BackgroundExchangeTask(ExchangeService service, Context context) {
		super(context, true);
		this.service = service;
	}

	@Override
	protected void showProgress(Integer... progress) {
	}

	@Override
	protected int getDialogProgress() {
		return 100;
	}

	@Override
	protected void setProgressMax(int max) {
	}

	@Override
	protected void createDialog() {
	}

	@Override
	protected void onPostExecute(Object success) {
		finishExchange((Boolean) success);
	}
	
	@Override
	protected void onProgressUpdate(Object[] progress) {
	}
	
	@Override
    protected void onPreExecute() {
		// If preferences cannot be read, the task is cancelled before the running flag or the
		// service is touched.
		if (!readPreferences()) {
			cancel(true);
			return;
		}
		
		app.setExchangeRunning(true);
		service.startExchangeTask();
	}
	
	@Override
	protected void finishExchange(Boolean success) {
		// A cancelled task skips cleanup, the broadcast and logging entirely.
		if (cancelled)
			return;
		
		Log.v("ExchangeServer", "onPostExecute " + success);
		dispose();
		service.stopExchangeTask();
		LocalBroadcastManager.getInstance(context).sendBroadcast(ExchangeService.createEventIntent(5));
		if (success) {
			AppUtils.log("Фоновый обмен произведён успешно!");
			app.refreshData();
			updateRequestStatus();
		} else
			StringHelper.appendAndLog(StringHelper.builder("Фоновый обмен произошёл с ОШИБКОЙ: "), errorMessage);
	}
}
