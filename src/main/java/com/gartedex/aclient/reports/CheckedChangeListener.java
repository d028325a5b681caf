/*
 * Copies the toggle's checked state into the debt report activity's onlyDebtors flag, then calls
 * loadDebts(false). The flag is set first so that the reload sees the new value.
 */
package com.gartedex.aclient.reports;

import android.widget.CompoundButton;

final class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
	final DebtReportActivity activity;
	
	CheckedChangeListener(DebtReportActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		activity.onlyDebtors = isChecked;
		activity.loadDebts(false);
	}
};
