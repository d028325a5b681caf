package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class AllModeClickListener implements View.OnClickListener
{
	final SerialsActivateActivity activity;
	
	AllModeClickListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
	}
	
	/**
	 * Switches to mode 1, all free serials of the product, offering to save changed ones first.
	 */
	public void onClick(View view)
	{
		SerialsActivateActivity.confirmApplyMode(activity, 1, true);
	}
}
