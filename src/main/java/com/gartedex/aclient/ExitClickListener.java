/*
 * Dialog button handler that closes the main activity with finish, whatever button index it
 * receives.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	ExitClickListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		activity.finish();
	}
}
