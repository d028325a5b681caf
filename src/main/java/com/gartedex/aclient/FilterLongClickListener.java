package com.gartedex.aclient;

import android.view.View;

import lib.shared.text.util.Logger;

class FilterLongClickListener implements View.OnLongClickListener {

	FilterLongClickListener(CustomersListAcivity customersListAcivity) {
	}

	@Override
	public boolean onLongClick(View v) {
		Logger.showHint(v,R.string.edit_filter,0);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
