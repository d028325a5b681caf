/*
 * Row holder for the sales_plan_item layout that keeps the adapter it was built with. bind looks
 * up only the layoutFields container in the row view.
 */
package com.gartedex.aclient.classes;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.gartedex.aclient.R;

public class SalesPlanItemHolder extends ListItemHolder {
	LinearLayout fieldsLayout;
	BaseAdapter adapter;
	
	public SalesPlanItemHolder(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getLayoutId() {
		return R.layout.sales_plan_item;
	}

	@Override
	public void bind(View v) {
		fieldsLayout = (LinearLayout) v.findViewById(R.id.layoutFields);

	}

}
