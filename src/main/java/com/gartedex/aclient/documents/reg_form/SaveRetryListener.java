/*
 * Dialog choice that keeps the edits when the filter mode changes. The dialog closes, saveSerials
 * writes the changes, and only then does applyMode reload the list, which replaces the edited
 * items.
 */
package com.gartedex.aclient.documents.reg_form;

import android.content.DialogInterface;

class SaveRetryListener implements DialogInterface.OnClickListener
{
	final SerialsActivateActivity activity;
	final int position;
	final boolean updateMode;
	
	SaveRetryListener(SerialsActivateActivity serialsActivateActivity, int position, boolean updateMode)
	{
		activity = serialsActivateActivity;
		this.position = position;
		this.updateMode = updateMode;
		
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.saveSerials();
		activity.applyMode(position, updateMode);
		
	}
}
