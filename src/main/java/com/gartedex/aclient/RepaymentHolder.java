/*
 * Row holder for the repayment_item layout. bind keeps the row view and looks up the payment
 * value, date, client and address text views. All of these stay null until bind is called.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class RepaymentHolder extends ListItemHolder
{

	protected TextView valueView;
	protected TextView dateView;
	protected TextView clientView;
	protected TextView addressView;
	protected View root;

	public RepaymentHolder(BaseAdapter adapter)
	{
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.repayment_item;
	}

	@Override
	public void bind(View view)
	{
		root = view;
		valueView = (TextView) view.findViewById(R.id.tvPaymentValue);
		dateView = (TextView) view.findViewById(R.id.tvPaymentDate);
		clientView = (TextView) view.findViewById(R.id.tvClient);
		addressView = (TextView) view.findViewById(R.id.tvAddress);
	}

}
