/*
 * Relabels the add and remove buttons of both the count and rest controls when the pack checkbox
 * toggles, so the labels show the current step size.
 */
package com.gartedex.aclient.documents.request;

import android.widget.CompoundButton;

class ProductItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ProductItemActivity activity;

	ProductItemCheckedListener(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		float minCount = activity.productItem.getFloat("min_count");
		String textAdd;
		// Step is the pack size when checked, else min_count if positive, else 1; e.g. min_count 2
		// gives "+2.0" because it is a float.
		if (isChecked)
			textAdd = "+" + activity.productItem.getDisplayString("in_pack");
		else if (minCount > 0)
			textAdd = "+" + minCount;
		else
			textAdd = "+1";
		String textDelete;
		if (isChecked)
			textDelete = "-" + activity.productItem.getDisplayString("in_pack");
		else if (minCount > 0)
			textDelete = "-" + minCount;
		else
			textDelete = "-1";
		activity.addButton.setText(textAdd);
		activity.deleteButton.setText(textDelete);
		activity.addRestButton.setText(textAdd);
		activity.deleteRestButton.setText(textDelete);
	}
}
