/*
 * Save button on the serials screen: it writes the edits, then reloads the list in the current
 * mode so the items show the saved state.
 */
package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class SaveClickListener implements View.OnClickListener
{
	final SerialsActivateActivity activity;
	
	SaveClickListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
		
	}
	
	public void onClick(View view)
	{
		// Setting changed makes a later back press report 1000 instead of 1001.
		activity.changed = true;
		activity.saveSerials();
		activity.loadSerials(activity.mode);
		
	}
}
