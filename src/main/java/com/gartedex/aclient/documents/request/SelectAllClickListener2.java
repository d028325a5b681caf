package com.gartedex.aclient.documents.request;

import android.view.View;

/** Filter toggle button handler **/
class SelectAllClickListener2 implements View.OnClickListener {
	final ProductListActivity activity;

	SelectAllClickListener2(ProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// toggle the filter flag
		activity.listHelper.filterActive = !activity.listHelper.filterActive;
		activity.useFilterButton.setSelected(activity.listHelper.filterActive);

		// reload products when the filter requires it
		if (activity.listHelper.isFilterActive()) {
			activity.saveData();
			activity.reloadProducts();
		}
	}
}
