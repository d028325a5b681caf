/*
 * Clears the product list's search filter when one is set, then reloads the products and redraws
 * the list.
 */
package com.gartedex.aclient.documents.request;

import android.text.TextUtils;
import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
	final ProductListActivity activity;

	ClearSearchClickListener(ProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A null or empty filter means nothing changes, so no reload happens.
		if (!TextUtils.isEmpty(activity.filter)) {
			activity.searchEdit.setText("");
			activity.filter = null;
			activity.reloadProducts();
			activity.refreshList();
		}
	}
}
