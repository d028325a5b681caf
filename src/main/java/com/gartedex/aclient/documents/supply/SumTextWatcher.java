/*
 * Derives the price as sum ÷ count whenever the user edits the sum field, leaving the count
 * unchanged.
 */
package com.gartedex.aclient.documents.supply;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

class SumTextWatcher implements TextWatcher {
	
	final SupplyItemActivity activity;
	
	SumTextWatcher(SupplyItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}	

	@Override
	public void afterTextChanged(Editable s) {
		// Acts only while sum has focus, so a sum written by the count or price watcher does not
		// loop back here.
		if (activity.sumField.equals(activity.focusedField)) {
			float value = activity.parseNumber(s.toString());
							
			float count = activity.parseNumber(activity.countField.getText().toString());
			// E.g. sum 9 and count 3 give price 3; a count of zero or below writes price 0 rather
			// than dividing by it.
			if (count > 0.0f) {
				activity.priceField.setText(String.format(Locale.US, activity.decimalFormat, value / count));
			} else {
				activity.priceField.setText(String.format(Locale.US, activity.decimalFormat, 0.0f));
			}
		}
	}
}
