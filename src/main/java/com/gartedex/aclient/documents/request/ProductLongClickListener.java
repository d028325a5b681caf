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
		// The position is stored before the menu opens so menu actions know the row. Returning
		// true consumes the long click.
		activity.selectedPosition = position;
		ProductItem item = (ProductItem) parent.getItemAtPosition(position);
		activity.showProductMenu(item);
		return true;
	}
}
