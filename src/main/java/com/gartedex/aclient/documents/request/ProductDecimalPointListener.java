/*
 * Handles the decimal point key for the cell being edited.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.StringHelper;

class ProductDecimalPointListener implements View.OnClickListener {
	
	final ProductChoiceActivity activity;
	
	ProductDecimalPointListener(ProductChoiceActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onClick(View v) {
		String text = ProductChoiceActivity.getEditedText(this.activity);
		
		// A null text means no cell is being edited, so nothing changes.
		if (text == null)
			return;
		// Empty text, or text that is still highlighted, is replaced with "0."; text without a dot
		// gets one appended, so "12" becomes "12."; text that already has a dot is left as it is.
		if (text.equals("") || this.activity.highlightActive) {
			ProductChoiceActivity.onTextChanged(this.activity, "0.");
		} else if (!text.contains(".")) {
			ProductChoiceActivity.onTextChanged(this.activity, StringHelper.concat(text, "."));
		}
	}
}
