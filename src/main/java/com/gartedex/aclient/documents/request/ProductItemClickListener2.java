/*
 * Forwards a tap on a product list row to the activity's openProductAt with the tapped position;
 * the view and row id are not used.
 */
package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.AdapterView;

class ProductItemClickListener2 implements AdapterView.OnItemClickListener {
	final ProductListActivity activity;

	ProductItemClickListener2(ProductListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		activity.openProductAt(position);
	}
}
