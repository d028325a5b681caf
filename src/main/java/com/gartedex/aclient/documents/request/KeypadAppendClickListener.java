/*
 * Appends the pressed keypad button's text to the text being edited and passes the result to the
 * activity's onTextChanged. While highlightActive is set, the key replaces the text instead.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.Button;

class KeypadAppendClickListener implements View.OnClickListener {
	final ProductChoiceActivity activity;

	KeypadAppendClickListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final String s = ProductChoiceActivity.getEditedText(activity);

		// The key press is ignored when getEditedText returns null.
		if (s == null) return;

		String key = ((Button) v).getText().toString();

		// For example, "12" plus key "3" gives "123"; with highlight on, the result is just "3".
		if (!activity.highlightActive) key = s.concat(key);

		ProductChoiceActivity.onTextChanged(activity, key);
	}
}
