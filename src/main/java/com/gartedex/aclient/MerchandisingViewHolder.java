/*
 * Holds the views of one merchandising_edit row: the product name, two count texts, their tappable
 * layouts and the row root. bind() fills them from the inflated row. The constructor keeps the
 * adapter so that MerchandisingItem.release() can notify it.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class MerchandisingViewHolder extends ListItemHolder {

	protected TextView nameView;
	protected TextView countFirstView;
	protected TextView countSecondView;
	protected View rootView;
	protected View countFirstLayout;
	protected View countSecondLayout;
	protected BaseAdapter adapter;

	public MerchandisingViewHolder(BaseAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public int getLayoutId() {
		return R.layout.merchandising_edit;
	}

	@Override
	public void bind(View v) {
		rootView = v;
		nameView = (TextView)v.findViewById(R.id.tvProductName);
		countFirstView = (TextView)v.findViewById(R.id.etCountFirst);
		countSecondView = (TextView)v.findViewById(R.id.etCountSecond);
		countFirstLayout = v.findViewById(R.id.llCountFirst);
		countSecondLayout = v.findViewById(R.id.llCountSecond);
	}
}
