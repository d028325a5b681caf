package com.gartedex.aclient.documents.request;

import android.view.View;

import com.gartedex.aclient.R;

/**
 * The filter and discount buttons of the product choice grid: each opens its dialog.
 */
class ProductChoiceDialogListener implements View.OnClickListener {
	final ProductChoiceActivity activity;

	ProductChoiceDialogListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnUseFilter) {
			activity.showFilterDialog();
		} else {
			activity.showDiscountDialog();
		}
	}
}
