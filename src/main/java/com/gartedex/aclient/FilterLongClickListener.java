package com.gartedex.aclient;

import android.view.View;

import b.a.a.a.a_2;

class FilterLongClickListener implements View.OnLongClickListener {

	FilterLongClickListener(CustomersListAcivity customersListAcivity) {
	}

	@Override
	public boolean onLongClick(View v) {
		a_2.a(v,R.string.edit_filter,0);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
