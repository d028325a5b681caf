package com.gartedex.aclient.documents.encashment;

import android.app.Activity;

import com.gartedex.aclient.Toggleable;

/**
 * execute runs saveTask; onFinished closes with RESULT_OK on success, otherwise shows an error and
 * stays.
 */
class SaveCallback implements Toggleable {
	final EncashmentActivity activity;

	SaveCallback(EncashmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean execute() {
		return activity.saveTask();
	}

	@Override
	public void onFinished(boolean value) {
		if (value) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else
			activity.showSaveError();
	}
}
