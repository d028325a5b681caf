/*
 * Clears the owning SearchActivity's search field to an empty string whenever the bound view is
 * clicked.
 */
package com.gartedex.aclient;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
	
	final SearchActivity owner;

	ClearSearchClickListener(SearchActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.searchEdit.setText("");				
	}
}
