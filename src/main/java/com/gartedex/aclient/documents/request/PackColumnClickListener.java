/*
 * Handles a click on a row's packs cell: it reads the row index from the parent view's tag, keeps
 * the value of the previously selected cell, makes the clicked row current and then calls
 * selectCell.
 */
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
		int rowIndex = (Integer) parent.getTag();
		Log.v("ProductChoiceActivity", "onPackColClick " + rowIndex);
		String packEdit = "";
		// Read before currentRow changes below; stays empty when no row or cell was selected yet.
		if (activity.currentRow != null && activity.selectedCell != null)
			packEdit = activity.currentRow.getFieldValue((String) activity.selectedCell.getTag());
		activity.selectedPosition = rowIndex;
		activity.currentRow = (ProductRow) activity.rows.get(rowIndex);
		ProductChoiceActivity.selectCell(activity, view, "packs", packEdit);
	}
}
