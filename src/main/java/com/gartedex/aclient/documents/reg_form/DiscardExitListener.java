/*
 * Dialog choice that closes the serials screen without saving. setResult(1001) carries no intent,
 * so the count set earlier by onBackPressed is not returned.
 */
package com.gartedex.aclient.documents.reg_form;

import android.content.DialogInterface;

class DiscardExitListener implements DialogInterface.OnClickListener
{
	final SerialsActivateActivity activity;
	
	DiscardExitListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
		
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		activity.setResult(1001);
		activity.finish();
	}
}
