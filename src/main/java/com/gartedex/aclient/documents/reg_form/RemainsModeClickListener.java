package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class RemainsModeClickListener implements View.OnClickListener
{
	final SerialsActivateActivity activity;
	
	RemainsModeClickListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
	}
	
	/**
	 * Switches to mode 3, serials without the product filter, offering to save changed ones first.
	 */
	public void onClick(View view)
	{
		SerialsActivateActivity.confirmApplyMode(activity, 3, true);
	}
}
