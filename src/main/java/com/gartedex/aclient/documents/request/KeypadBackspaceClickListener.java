/*
 * Removes the last character of the edited text, or clears all of it while highlightActive is set.
 * The result goes to the activity's onTextChanged.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class KeypadBackspaceClickListener implements View.OnClickListener {
	final ProductChoiceActivity activity;

	KeypadBackspaceClickListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final String s = ProductChoiceActivity.getEditedText(activity);

		if (s == null) return;

		final int len = s.length();

		// Empty text is left alone even when highlighted, so no change is sent.
		if (len == 0) return;

		// For example, "123" becomes "12".
		String key = s.substring(0, len - 1);

		if (activity.highlightActive) key = "";

		ProductChoiceActivity.onTextChanged(activity, key);
	}
}
