/*
 * Row holder for the realizations_item layout, whose getLayoutId returns that layout's id. bind
 * looks up the date, number, client, address, sum and comment text views in a row view and keeps
 * them in fields, so item code can set their text without searching the view again.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class RealizationItemHolder extends ListItemHolder {

	public RealizationItemHolder(BaseAdapter adapter) {
	}
	TextView dateView;
	TextView numberView;
	TextView clientView;
	TextView addressView;
	TextView sumView;
	TextView commentView;

	@Override
	public int getLayoutId() {
		return R.layout.realizations_item;
	}

	@Override
	public void bind(View v) {
		dateView = (TextView) v.findViewById(R.id.tvDate);
		numberView = (TextView) v.findViewById(R.id.tvNumber);
		clientView = (TextView) v.findViewById(R.id.tvClient);
		addressView = (TextView) v.findViewById(R.id.tvAddress);
		sumView = (TextView) v.findViewById(R.id.tvSum);
		commentView = (TextView) v.findViewById(R.id.tvComment);
	}

	
}
