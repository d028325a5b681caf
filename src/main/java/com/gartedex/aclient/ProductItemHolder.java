/*
 * Caches the views of one product row in the remains layout so BaseItem can fill them without
 * repeated lookups. bind must run on a view inflated from that layout before any field is used.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class ProductItemHolder extends ListItemHolder {
	protected View view;
	protected TextView nameView;
	protected TextView storageCountView;
	protected TextView countView;
	protected Button addButton;
	protected Button deleteButton;
	protected Button changeButton;
	protected LinearLayout storageInfo;
	/**
	 * Kept so the item can call notifyDataSetChanged after a count change.
	 */
	protected BaseAdapter adapter;

	public ProductItemHolder(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getLayoutId() {
		return R.layout.remains;
	}

	@Override
	public void bind(View view) {
		this.view = view;
		// findViewById returns null for an id not in the layout, which would leave that field
		// null.
		nameView = (TextView) view.findViewById(R.id.tvProductName);
		storageInfo = (LinearLayout) view.findViewById(R.id.llStorageInfo);
		storageCountView = (TextView) view.findViewById(R.id.tvStorageCount);
		countView = (TextView) view.findViewById(R.id.tvCount);
		addButton = (Button) view.findViewById(R.id.btnAddItem);
		deleteButton = (Button) view.findViewById(R.id.btnDeleteItem);
		changeButton = (Button) view.findViewById(R.id.btnChangeItem);
	}
}
