/*
 * Dialog confirm handler that stores the show-discounts preference and then dismisses the dialog.
 */
package com.gartedex.aclient.documents.request;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.gartedex.aclient.AppPreferences;

class ShowDiscountsClickListener implements View.OnClickListener {
	final boolean showDiscounts;
	final CheckBox checkBox;
	final Dialog dialog;

	ShowDiscountsClickListener(RequestActivity activity, boolean showDiscounts, CheckBox checkBox, Dialog dialog) {
		this.showDiscounts = showDiscounts;
		this.checkBox = checkBox;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		try {
			// Writes only when the box differs from the value the dialog opened with, storing the
			// negation; e.g. opened true with the box unchecked stores false. Errors are logged
			// and the dialog still closes.
			if (showDiscounts == checkBox.isChecked()) {
				AppPreferences.from(v.getContext()).edit().putBoolean("prefShowDiscounts", !showDiscounts).apply();
			}
		} catch (Exception e) {
			Log.e("changeshowDiscounts", "error changeshowDiscounts: " + e.toString());
		}
		dialog.dismiss();
	}
}
