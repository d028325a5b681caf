/*
 * Dialog button handler that, whichever button it is attached to, calls TaskActivity.downloadFile
 * with the name captured at construction.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

// обработка нажатия кнопки диалога задачи
class TaskDeleteListener2 implements DialogInterface.OnClickListener
{
	final TaskActivity activity;
	String taskName;
	TaskDeleteListener2(TaskActivity taskActivity, String fn)
	{
		activity = taskActivity;
		taskName = fn;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{						
		activity.downloadFile(taskName);	
	}
}
