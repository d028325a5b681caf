/*
 * Handles a tap on a message attachment. If the file named by the activity's current filename is
 * already on local storage it is opened; otherwise the activity shows its download dialog.
 */
package com.gartedex.aclient;

import android.util.Log;
import android.view.View;


import java.io.File;

class AttachmentClickListener implements View.OnClickListener {

	final MessageActivity activity;

	AttachmentClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Log.v("MessageActivity", StringHelper.builder("file click ").append(activity.filename).toString());

		// The path is rebuilt from the activity's filename on each click, so a file downloaded
		// after an earlier tap is found on the next one.
		File file = new File(AppUtils.getFilePath(activity.filename));

		if (!file.exists()) {
			activity.showDownloadDialog();
		} else
			MessageActivity.viewFile(activity, file);
	}
}
