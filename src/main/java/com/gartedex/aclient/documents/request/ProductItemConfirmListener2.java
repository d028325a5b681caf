/*
 * Confirm click handler that saves and finishes only when the count validates and
 * confirmOverRemains returns false.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;

class ProductItemConfirmListener2 implements View.OnClickListener {
	final ProductItemActivity activity;

	ProductItemConfirmListener2(ProductItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.validateCount()) {
			if (activity.confirmOverRemains()) return;
			ProductItemActivity.saveAndFinish(activity);
		}
	}
}
