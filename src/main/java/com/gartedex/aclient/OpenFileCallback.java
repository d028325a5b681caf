/*
 * Callback that opens the file at the given path under external storage through the activity, and
 * does nothing when the file does not exist.
 */
package com.gartedex.aclient;

import java.io.File;

class OpenFileCallback implements TaskCallback {

	final RequestPageActivity activity;
	final String path;

	OpenFileCallback(RequestPageActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void execute() {
		File file = new File(AppUtils.getExternalPath(path));
		if (!file.exists()) {
			return;
		}
		activity.openFile(file);
	}
}
