/*
 * Row holder for the history_product_item layout in the customer card. bind looks up the two value
 * text views that the item code later fills.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

class HistoryProductHolder extends ListItemHolder
{

	TextView firstView;
	TextView secondView;

	HistoryProductHolder(CustomersCardActivity  customerscardactivity, BaseAdapter baseadapter)
	{
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.history_product_item;
	}

	@Override
	public void bind(View view)
	{
		// Both views stay null until bind has run on an inflated row.
		firstView = (TextView)view.findViewById(R.id.tvValue1);
		secondView = (TextView)view.findViewById(R.id.tvValue2);
	}
}
