package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class RangeModeClickListener implements View.OnClickListener
{
	final SerialsActivateActivity activity;
	
	RangeModeClickListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
	}
	
	/**
	 * Switches to mode 2, serials within the typed range, offering to save changed ones first.
	 */
	public void onClick(View view)
	{
		SerialsActivateActivity.confirmApplyMode(activity, 2, true);
	}
}
