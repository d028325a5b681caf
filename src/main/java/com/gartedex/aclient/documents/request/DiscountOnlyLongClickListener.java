/*
 * Long-click handler that pops up a short fixed toast message and returns true, so the long press
 * counts as handled.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.Toast;

class DiscountOnlyLongClickListener implements View.OnLongClickListener {

	DiscountOnlyLongClickListener(ProductListActivity activity) {
	}

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(v.getContext(), "Показывать только скидки клиентов", Toast.LENGTH_SHORT).show();
		return true;
	}
}
