/*
 * Row view holder for payment list items. getLayoutId names the payment_item layout, and bind
 * looks up and caches the icon and text views of an inflated row so an adapter can fill them
 * without repeated lookups. The adapter passed to the constructor is ignored.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class PaymentItemHolder extends ListItemHolder {
	protected View rootView;
	protected ImageView typeIcon;
	protected TextView typeView;
	protected TextView dateView;
	protected TextView valueView;
	protected TextView commentView;
	protected TextView statusView;
	protected ImageView statusIcon;
	protected TextView clientView;
	protected TextView addressView;
	
	public PaymentItemHolder(BaseAdapter adapter)
	{
	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.payment_item;
	}

	@Override
	public void bind(View view)
	{
		// bind expects a view inflated from payment_item; with another layout the lookups return
		// null and later calls on these fields fail.
		rootView = view;
		typeIcon = (ImageView) view.findViewById(R.id.ivIconType);
		typeView = (TextView) view.findViewById(R.id.tvItemType);
		commentView = (TextView) view.findViewById(R.id.tvPaymentComment);
		valueView = (TextView) view.findViewById(R.id.tvPaymentValue);
		dateView = (TextView) view.findViewById(R.id.tvPaymentDate);
		statusView = (TextView) view.findViewById(R.id.tvPaymentStatus);
		statusIcon = (ImageView) view.findViewById(R.id.ivStatusIcon);
		clientView = (TextView) view.findViewById(R.id.tvClient);
		addressView = (TextView) view.findViewById(R.id.tvAddress);
	}

}
