/*
 * Dialog choice that drops unsaved serial edits and still switches the filter mode. The dialog
 * closes, then applyMode runs with the mode and flag captured when the dialog was built.
 */
package com.gartedex.aclient.documents.reg_form;

import android.content.DialogInterface;

class DiscardRetryListener implements DialogInterface.OnClickListener
{
	final SerialsActivateActivity activity;
	final int position;
	final boolean updateMode;
	
	DiscardRetryListener(SerialsActivateActivity serialsActivateActivity, int position, boolean updateMode)
	{
		activity = serialsActivateActivity;
		this.position = position;
		this.updateMode = updateMode;
		
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.applyMode(position, updateMode);
		
	}
}
