package com.gartedex.aclient.documents.reg_form;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
	final SerialsActivateActivity activity;
	
	CloseClickListener(SerialsActivateActivity serialsActivateActivity)
	{
		activity = serialsActivateActivity;
	}
	
	/**
	 * Leaves without asking: 1000 with the saved count once a save ran, else 1001 with no data.
	 */
	public void onClick(View view)
	{
		if (!activity.changed)
		{
			activity.setResult(1001);
		}
		else
		{
			activity.getIntent().putExtra("count", activity.savedCount);
			activity.setResult(1000, activity.getIntent());
		}
		activity.finish();
	}
}
