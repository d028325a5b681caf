/*
 * Handles a long press on a view by showing the edit_filter string as a hint, and returns true so
 * the press counts as handled.
 */
package com.gartedex.aclient;

import android.view.View;


class FilterLongClickListener implements View.OnLongClickListener {

	FilterLongClickListener(CustomersListAcivity customersListAcivity) {
	}

	@Override
	public boolean onLongClick(View v) {
		StringHelper.showHint(v,R.string.edit_filter,0);
		return true;
	}
}
