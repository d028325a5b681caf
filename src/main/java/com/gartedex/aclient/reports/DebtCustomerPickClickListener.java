/*
 * Opens the customer selection screen from the debt report with the "customer_only" and
 * "select_all" extras set to true. The chosen result comes back to the debt report activity under
 * request code 6000.
 */
package com.gartedex.aclient.reports;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CustomerSelectActivity;

class DebtCustomerPickClickListener implements View.OnClickListener {

	final DebtReportActivity activity;

	DebtCustomerPickClickListener(DebtReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View item) {
		Intent subActivity = new Intent(item.getContext(),
				CustomerSelectActivity.class);
		subActivity.putExtra("customer_only", true);
		subActivity.putExtra("select_all", true);
		activity.startActivityForResult(subActivity,
				6000);
	}

}
