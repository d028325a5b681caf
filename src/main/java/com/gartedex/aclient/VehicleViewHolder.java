/*
 * Holds the text views of one vehicle_item row. bind() looks up the type, view, count, time and
 * date fields in the inflated row. The constructor does not keep the adapter passed to it.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class VehicleViewHolder extends ListItemHolder {

	TextView typeView;
	TextView viewText;
	TextView countView;
	TextView timeView;
	TextView dateView;

	public VehicleViewHolder(BaseAdapter adapter) {
		super();
	}

	@Override
	public void bind(View view) {

		typeView = (TextView) view.findViewById(R.id.tvType);
		viewText = (TextView) view.findViewById(R.id.tvView);
		countView = (TextView) view.findViewById(R.id.tvCount);
		timeView = (TextView) view.findViewById(R.id.tvTime);
		dateView = (TextView) view.findViewById(R.id.tvDate);
		
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.vehicle_item;
	}
}
