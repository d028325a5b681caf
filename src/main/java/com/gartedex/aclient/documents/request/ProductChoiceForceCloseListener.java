/*
 * Long-click handler that puts a forceClose extra on the activity's own intent, then runs its back
 * handling and returns true.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductChoiceForceCloseListener implements View.OnLongClickListener {
	final ProductChoiceActivity activity;

	ProductChoiceForceCloseListener(ProductChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		activity.getIntent().putExtra("forceClose", true);
		activity.onBackPressed();
		return true;
	}
}
