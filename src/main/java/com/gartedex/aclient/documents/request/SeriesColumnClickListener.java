/*
 * Opens the series editor for the clicked row: pending edits are saved, the result is set to 101,
 * the clicked row becomes current, and SeriesEditActivity starts for a result with the request,
 * id_urlico and product ids and the row's count.
 */
package com.gartedex.aclient.documents.request;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class SeriesColumnClickListener implements View.OnClickListener {

	final ProductChoiceActivity activity;

	SeriesColumnClickListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Pending edits are saved before currentRow switches to the clicked row.
		activity.saveData();
		activity.hasPendingChanges = false;
		activity.setResult(101);
		View parent = (View)view.getParent();
		// The row index comes from the tag on the cell's parent row view.
		int rowIndex = (Integer) parent.getTag();
		Log.v("ProductChoiceActivity", "onSeriesColClick " + rowIndex);
		activity.selectedPosition = rowIndex;
		activity.currentRow = (ProductRow) activity.rows.get(rowIndex);
		Intent intent = new Intent(activity, SeriesEditActivity.class);
		intent.putExtra("id_request", activity.requestId);
		intent.putExtra("id_urlico", activity.currentRow.urlicoId);
		intent.putExtra("id_product", activity.currentRow.productId);
		// Passes the row's count to the series editor.
		intent.putExtra("temp_count", activity.currentRow.count);
		activity.startActivityForResult(intent, 0);
	}
}
