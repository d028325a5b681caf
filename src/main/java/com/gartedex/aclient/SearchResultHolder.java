/*
 * View holder for a search result row. bind finds the result and info text views once, so the item
 * can set them without new lookups.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class SearchResultHolder extends ListItemHolder {
	TextView nameView, infoView;
	
	public SearchResultHolder(BaseAdapter adapter) {
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.search_result_item;
	}

	@Override
	public void bind(View v) {
		nameView = (TextView)(v.findViewById(R.id.tvResult));
		infoView = (TextView)(v.findViewById(R.id.tvInfo));
	}
}
