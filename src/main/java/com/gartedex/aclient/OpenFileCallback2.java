/*
 * Task callback that resolves the stored path through AppUtils and opens the file in the activity,
 * doing nothing if the file does not exist.
 */
package com.gartedex.aclient;

import java.io.File;

class OpenFileCallback2 implements TaskCallback
{

final TaskActivity activity;
final String path;

OpenFileCallback2(TaskActivity activity, String path)
{
	this.activity = activity;
	this.path = path;
}

@Override
public void execute()
{
	File file = new File(AppUtils.getFilePath(path));

	if(!file.exists())
		return;

	activity.openFile(file);
}

}
