package com.gartedex.aclient.documents.remains;

import android.view.View;

/**
 * The sort toggle of the product list: steps to the next order (А-Я, Я-А, none) and reloads.
 */
class SortToggleListener implements View.OnClickListener {
	final RemainsListActivity activity;

	SortToggleListener(RemainsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.updateSortToggle(activity.sortSettings.nextRule());
		activity.loadProducts(activity.categoryId, activity.filter != null, activity.filter);
	}
}
