/*
 * Row holder for the visitplan_item layout. bind stores the row view and looks up the icon plus
 * the address, customer and date text views. All of these stay null until bind runs.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class VisitPlanHolder extends ListItemHolder
{

	TextView addressView;
	TextView customerView;
	TextView dateView;
	View root;
	ImageView icon;

	public VisitPlanHolder(BaseAdapter adapter)
	{
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.visitplan_item;
	}

	@Override
	public void bind(View view)
	{
		root = view;

		icon = (ImageView) view.findViewById(R.id.ivIcon);

		addressView = (TextView) view.findViewById(R.id.tvVisitAddress);
		customerView = (TextView) view.findViewById(R.id.tvVisitCustomer);
		dateView = (TextView) view.findViewById(R.id.tvVisitDate);
	}

}
