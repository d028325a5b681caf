/*
 * Raises temp_rest by one step (pack size when packs are checked, else min_count if positive, else
 * 1) and then refreshes the rest text.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemIncrementListener2 implements View.OnClickListener {
	final ProductItemActivity activity;

	ProductItemIncrementListener2(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// -1 is the decrement handler's below-zero value, so counting restarts from 0; e.g. -1
		// plus step 1 gives 1, not 0.
		if (activity.productItem.getFloat("temp_rest")==-1)
			activity.productItem.put("temp_rest", 0);
		if (!activity.packCheckBox.isChecked()) {
			float minCount = activity.productItem.getFloat("min_count");
			activity.productItem.put("temp_rest", activity.productItem.getFloat("temp_rest") +
					(minCount > 0 ? minCount : 1));
		} else {
			float rest = activity.productItem.getFloat("temp_rest");
			activity.productItem.put("temp_rest", rest + activity.productItem.getFloat("in_pack"));
		}
		activity.updateRestText();
	}
}
