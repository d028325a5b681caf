/*
 * Dialog choice for leaving the serials screen with a save. It writes the edits, puts the new
 * staged count in the intent's count extra, and finishes.
 */
package com.gartedex.aclient.documents.reg_form;

import android.content.DialogInterface;

class SaveAndExitListener implements DialogInterface.OnClickListener
{
	final SerialsActivateActivity activity;
	
	SaveAndExitListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
		
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		activity.saveSerials();
		// savedCount is read only after saveSerials because that call recomputes it.
		activity.getIntent().putExtra("count", activity.savedCount);
		activity.finish();
		
	}
}
