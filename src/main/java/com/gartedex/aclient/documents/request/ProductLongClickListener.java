package com.gartedex.aclient.documents.request;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.CommonClasses.ProductItem;

class ProductLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final ProductListActivity activity;
	
	ProductLongClickListener(ProductListActivity act) {
		this.activity = act;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// The position is stored before the product card opens, so its result updates that row. Returning
		// true consumes the long click.
		activity.selectedIndex = position;
		ProductItem item = (ProductItem) parent.getItemAtPosition(position);
		activity.openProductItem(item);
		return true;
	}
}
