/*
 * Click handler that sends a view tap to the serials screen's back handling, so the button acts
 * like the system back key.
 */
package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
	final SerialsActivateActivity activity;
	
	BackClickListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
		
	}
	
	public void onClick(View view)
	{
		activity.onBackPressed();
		
	}
}
