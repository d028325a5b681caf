/*
 * Holds the views of one history request row, laid out from history_request_item. bind() looks up
 * the type icon, type text, date, two value fields, status icon and status text in the inflated
 * row and keeps them for later filling.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

class HistoryRequestViewHolder extends ListItemHolder {

	ImageView iconView;
	TextView typeView;
	TextView dateView;
	TextView value1View;
	TextView value2View;
	ImageView statusIconView;
	TextView statusView;
	
	/**
	 * The owner and adapter arguments are not stored; the holder keeps only the views that bind()
	 * finds.
	 */
	HistoryRequestViewHolder(CustomersCardActivity _owner, BaseAdapter adapter) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.history_request_item;
	}
	
	@Override
	public void bind(View v) {
		
		iconView = (ImageView) v.findViewById(R.id.ivIconType);
		typeView = (TextView) v.findViewById(R.id.tvItemType);
		dateView = (TextView) v.findViewById(R.id.tvDate);
		value1View = (TextView) v.findViewById(R.id.tvValue1);
		value2View = (TextView) v.findViewById(R.id.tvValue2);
		statusIconView = (ImageView) v.findViewById(R.id.ivStatusIcon);
		statusView = (TextView) v.findViewById(R.id.tvStatus);
	}
}
