/*
 * Opens the date picker on tap, targeting the activity's date button so the chosen day lands
 * there.
 */
package com.gartedex.aclient.documents.encashment;

import android.view.View;

class DateButtonClickListener implements View.OnClickListener {
	final EncashmentActivity activity;

	DateButtonClickListener(EncashmentActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.showDatePicker(activity.dateButton);
	}
}
