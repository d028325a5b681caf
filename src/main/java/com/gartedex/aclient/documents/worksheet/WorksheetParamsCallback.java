package com.gartedex.aclient.documents.worksheet;

import android.content.Intent;

import com.external.CustomClasses.ImagePickCallback;
import com.external.CustomClasses.ImagePickUpUtil;
import com.gartedex.aclient.DataCallback;
import com.syravio.androidfilebrowser.FileBrowserActivity;

/**
 * The questionnaire's photo, signature and file fields, as the request's parameters have them:
 * delete picks a photo, remove picks a file, and the camera's output path is kept on the activity.
 */
class WorksheetParamsCallback implements DataCallback, ImagePickCallback {
	final WorksheetActivity activity;

	WorksheetParamsCallback(WorksheetActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean contains(String setting) {
		return true;
	}

	@Override
	public void remove(String setting) {
		activity.pendingParamId = setting;
		activity.startActivityForResult(new Intent("ua.com.syravio.androidfilebrowser.SELECT_FILE_ACTION", null, activity, FileBrowserActivity.class), 222);
	}

	@Override
	public void delete(String itemId) {
		activity.pendingParamId = itemId;
		ImagePickUpUtil.showPickDialog(activity, this, true, true);
	}

	@Override
	public void onImagePicked(String filePath) {
		activity.cameraFilePath = filePath;
	}

	@Override
	public void load(String itemId) {}

	@Override
	public void put(String itemId, String value) {}

	@Override
	public void update(String itemId, String value) {}
}
