package com.gartedex.aclient.documents.request;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

/**
 * Ok of the product choice filter dialog: stores the two flags and reloads the products.
 */
class FilterOkClickListener implements View.OnClickListener {
	final ProductChoiceActivity activity;
	final CheckBox hideNullRemains;
	final CheckBox hideNullPrices;
	final Dialog dialog;

	FilterOkClickListener(ProductChoiceActivity activity, CheckBox hideNullRemains, CheckBox hideNullPrices, Dialog dialog) {
		this.activity = activity;
		this.hideNullRemains = hideNullRemains;
		this.hideNullPrices = hideNullPrices;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.filterSettings.hideNullRemains = hideNullRemains.isChecked();
		activity.filterSettings.hideNullPrices = hideNullPrices.isChecked();
		activity.filterSettings.save(activity);
		dialog.dismiss();
		activity.reloadProducts();
	}
}
