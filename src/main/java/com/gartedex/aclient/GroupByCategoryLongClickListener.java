/*
 * Long-press hint that shows a short toast naming the grouping-by-category action and returns true
 * so the press is consumed.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

class GroupByCategoryLongClickListener implements View.OnLongClickListener {
	GroupByCategoryLongClickListener(CustomersListAcivity activity) {
	}
	
	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(v.getContext(), "Группировка по категориям",
				Toast.LENGTH_SHORT).show();
		return true;
	}
}
