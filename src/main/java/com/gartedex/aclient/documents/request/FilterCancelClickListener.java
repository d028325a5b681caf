package com.gartedex.aclient.documents.request;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the product choice filter dialog: closes it unchanged.
 */
class FilterCancelClickListener implements View.OnClickListener {
	final Dialog dialog;

	FilterCancelClickListener(ProductChoiceActivity activity, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
