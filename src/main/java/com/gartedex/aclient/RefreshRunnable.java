/*
 * Runnable that makes the status poll task's activity refresh its statuses when run.
 */
package com.gartedex.aclient;

class RefreshRunnable implements Runnable
{
	final StatusPollTask holder;

	RefreshRunnable(StatusPollTask statuspolltask)
	{
		holder = statuspolltask;
	}

	@Override
	public void run()
	{
		holder.activity.refreshStatuses();
	}
}
