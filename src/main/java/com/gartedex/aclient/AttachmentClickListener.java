package com.gartedex.aclient;

import android.util.Log;
import android.view.View;

import common.text.builder.util.Logger;

import java.io.File;

class AttachmentClickListener implements View.OnClickListener {

	final MessageActivity activity;

	AttachmentClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Log.v("MessageActivity", Logger.startMessage("file click ").append(activity.filePath).toString());

		// The stored path is resolved first; a missing file shows a notice instead of being
		// opened.
		File file = new File(AppUtils.getFilePath(activity.filePath));

		if (!file.exists()) {
			activity.showMissingFile();
		} else
			MessageActivity.openFile(activity, file);
	}
}
