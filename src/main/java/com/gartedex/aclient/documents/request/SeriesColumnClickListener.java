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
		// Pending edits are committed before currentItem switches to the clicked row.
		activity.commitEdits();
		View parent = (View)view.getParent();
		// The row index comes from the Integer tag on the cell's parent row.
		int rowIndex = (Integer) parent.getTag();
		Log.v("ProductChoiceActivity", "onSeriesColClick " + rowIndex);
		activity.currentPosition = rowIndex;
		activity.currentItem = activity.products.get(rowIndex);
		Intent intent = new Intent(activity, SeriesEditActivity.class);
		intent.putExtra("id_request", activity.requestId);
		intent.putExtra("id_urlico", activity.currentItem.urlicoId);
		intent.putExtra("id_product", activity.currentItem.productId);
		// Passes the item's unsaved temporary count to the series editor.
		intent.putExtra("temp_count", activity.currentItem.tempCount);
		// Request code 0; the result returns through the activity's onActivityResult.
		activity.startActivityForResult(intent, 0);
	}
}
