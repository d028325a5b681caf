/*
 * Rewrites the sum as price × count whenever the user edits the price field; the count is never
 * touched.
 */
package com.gartedex.aclient.documents.supply;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

class PriceTextWatcher implements TextWatcher {
	
	final SupplyItemActivity activity;
	
	PriceTextWatcher(SupplyItemActivity activity) {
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
		// Acts only while price has focus, so the sum text written below is not treated as a user
		// edit by SumTextWatcher.
		if (activity.priceField.equals(activity.focusedField)) {
			float value = activity.parseNumber(s.toString());		
			
			float count = activity.parseNumber(activity.countField.getText().toString());
			// E.g. price 3 and count 2 write sum 6 in decimalFormat.
			activity.sumField.setText(String.format(Locale.US, activity.decimalFormat, value * count));
		}
	}	
}
