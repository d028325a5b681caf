/*
 * Recomputes the price or the sum whenever the user edits the count field, keeping count × price =
 * sum in the item editor.
 */
package com.gartedex.aclient.documents.supply;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

class CountTextWatcher implements TextWatcher {
	
	final SupplyItemActivity activity;
	
	CountTextWatcher(SupplyItemActivity activity) {		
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
		// Acts only while the count field holds focus, so text written by the other watchers or by
		// code does not start a chain of updates.
		if (activity.countField.equals(activity.focusedField)) {			
			float value = activity.parseNumber(s.toString());				
				
			float sum = activity.parseNumber(activity.sumField.getText().toString());
			// With no sum yet, the sum follows price × count; e.g. price 2.5 and count 4 give sum
			// 10.00 with a two-decimal pattern.
			if (sum == 0.0f) {
				float price = activity.parseNumber(activity.priceField.getText().toString());
				activity.sumField.setText(String.format(Locale.US, activity.decimalFormat, price * value));
			} else if (value > 0.0f) {
				activity.priceField.setText(String.format(Locale.US, activity.decimalFormat, sum / value));
			} else {
				// A count of zero or below sets the price to 0 instead of dividing by it.
				activity.priceField.setText(String.format(Locale.US, activity.decimalFormat, 0.0f));
			} 
			
		}
	}
}
