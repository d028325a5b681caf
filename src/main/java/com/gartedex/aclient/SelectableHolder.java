/*
 * View holder that uses the discount_empty layout and caches only its cbSelected compound button;
 * the adapter argument is not kept.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.gartedex.aclient.classes.ListItemHolder;

public class SelectableHolder extends ListItemHolder {
	CompoundButton checkBox;
	
	public SelectableHolder(BaseAdapter adapter) {
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.discount_empty;
	}

	@Override
	public void bind(View space) {
		checkBox = (CompoundButton)space.findViewById(R.id.cbSelected);
	}

}
