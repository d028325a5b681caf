/*
 * Opens the task's attached file from external storage when it exists there. Otherwise it asks the
 * activity to download the file under the same name and returns without opening it.
 */
package com.gartedex.aclient;

import android.view.View;

import java.io.File;

class OpenDocumentClickListener implements View.OnClickListener {
	final TaskActivity activity;

	OpenDocumentClickListener(TaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File file = new File(AppUtils.getExternalPath(activity.task.fileName));

		if (!file.exists()) {
			activity.downloadFile(activity.task.fileName);
			return;
		}
		activity.openFile(file);
	}
}
