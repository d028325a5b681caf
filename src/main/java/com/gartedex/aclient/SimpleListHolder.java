/*
 * Holds the row view and its text1 TextView from the platform's one-line simple list layout.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class SimpleListHolder extends ListItemHolder {
	View view;
	TextView text;

	public SimpleListHolder(BaseAdapter adapter) {

	}

	@Override
	public int getLayoutId() {
		return android.R.layout.simple_list_item_1;
	}

	@Override
	public void bind(View rowView) {
		// The row is kept so items can set its background color.
		view = rowView;
		text = (TextView) rowView.findViewById(android.R.id.text1);
	}
}
