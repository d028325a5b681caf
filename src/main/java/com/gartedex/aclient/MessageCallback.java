/*
 * LoadTask tied to one MessageActivity: load() calls markAsRead() on it, and onError() falls back
 * to MessageActivity.showMessage for it.
 */
package com.gartedex.aclient;

import com.external.CustomClasses.LoadTask;

// обратный вызов загрузки для экрана сообщений
class MessageCallback extends LoadTask
{
	final MessageActivity activity;

	MessageCallback(MessageActivity activity)
	{
		this.activity = activity;		
	}

	@Override
	public void load()
	{
		activity.markAsRead();
	}

	@Override
	public void onError(Exception ex)
	{
		MessageActivity.showMessage(activity);
	}
}
