/*
 * Handles the debt report's refresh click by calling the activity's pickDate with its end button,
 * so a refresh goes through picking a date.
 */
package com.gartedex.aclient.reports;

import android.view.View;

class DebtRefreshClickListener implements View.OnClickListener {

	final DebtReportActivity activity;

	DebtRefreshClickListener(DebtReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View item) {
		activity.pickDate(activity.endButton);
	}

}
