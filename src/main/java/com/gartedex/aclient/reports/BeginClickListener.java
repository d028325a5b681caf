/*
 * Forwards a click to the owning debt report activity, which picks a date for its begin button.
 */
package com.gartedex.aclient.reports;

import android.view.View;

final class BeginClickListener implements View.OnClickListener {
	final DebtReportActivity activity;
	
	BeginClickListener(DebtReportActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		activity.pickDate(activity.beginButton);
	}
};
