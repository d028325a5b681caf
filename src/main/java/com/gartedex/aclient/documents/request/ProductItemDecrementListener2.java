/*
 * Lowers temp_rest by one step (pack size when packs are checked, else min_count if positive, else
 * 1) and refreshes the rest text.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemDecrementListener2 implements View.OnClickListener {
	final ProductItemActivity activity;

	ProductItemDecrementListener2(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		float rest;
		if (!activity.packCheckBox.isChecked()) {
			float minCount = activity.productItem.getFloat("min_count");
			rest = activity.productItem.getFloat("temp_rest") - (minCount > 0 ? minCount : 1);
		} else {
			rest = activity.productItem.getFloat("temp_rest") - activity.productItem.getFloat("in_pack");
		}
		// Any result below zero is stored as -1; e.g. 1 minus a pack of 6 stores -1.
		activity.productItem.put("temp_rest", rest>=0 ? (Number) rest : Integer.valueOf(-1));
		activity.updateRestText();
	}
}
