package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class ApplyClickListener implements View.OnClickListener
{
	final SerialsActivateActivity activity;
	
	ApplyClickListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
	}
	
	/**
	 * Reloads the current mode, e.g. after the range bounds were typed, offering to save changed ones first.
	 */
	public void onClick(View view)
	{
		SerialsActivateActivity.confirmApplyMode(activity, activity.mode, false);
	}
}
