package com.gartedex.aclient.documents.request;

import android.util.Log;
import android.view.View;

class PackColumnClickListener implements View.OnClickListener {

	final ProductChoiceActivity activity;

	PackColumnClickListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		View parent = (View) view.getParent();
		// The row index comes from the Integer tag on the cell's parent row.
		int rowIndex = (Integer) parent.getTag();
		Log.v("ProductChoiceActivity", "onPackColClick " + rowIndex);
		// Read from the previously selected item and column, before currentItem switches to the
		// clicked row.
		String packEdit = "";
		if (activity.currentItem != null)
			packEdit = activity.currentItem.getColumnValue(activity.editColumn);
		activity.currentPosition = rowIndex;
		activity.currentItem = activity.products.get(rowIndex);
		activity.editColumn = "packs";
		activity.startColumnEdit(view, activity.editColumn, packEdit);
	}
}
