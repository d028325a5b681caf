package com.gartedex.aclient.documents.request;

import android.view.View;

/**
 * Ok of the product choice keypad: the edited cell keeps its value without the cursor and the
 * keypad closes.
 */
class OkClickListener implements View.OnClickListener {
	final ProductChoiceActivity activity;

	OkClickListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.selectedCell != null) {
			activity.selectedCell.setText(ProductChoiceActivity.getEditedText(activity));
			activity.selectedCell.setBackgroundColor(0);
		}
		ProductChoiceActivity.hideKeyboard(activity);
	}
}
