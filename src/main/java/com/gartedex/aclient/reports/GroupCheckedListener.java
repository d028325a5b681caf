/*
 * Switches the debt report between two views from a radio group. radio0 sets viewByMethod and
 * hides the period controls; any other choice clears the flag and shows them. Either way the debts
 * are reloaded with false.
 */
package com.gartedex.aclient.reports;

import android.view.View;
import android.widget.RadioGroup;

import com.gartedex.aclient.R;

final class GroupCheckedListener implements android.widget.RadioGroup.OnCheckedChangeListener {
	final DebtReportActivity activity;

	GroupCheckedListener(DebtReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radio0) {
			activity.viewByMethod = true;
			activity.periodLayout.setVisibility(View.GONE);
		} else {
			activity.viewByMethod = false;
			activity.periodLayout.setVisibility(View.VISIBLE);
		}
		activity.loadDebts(false);
	}
}
