/*
 * Finishes the owning RequestMessageActivity when the bound view is clicked, closing that screen.
 */
package com.gartedex.aclient;

import android.view.View;

class RequestMessageCloseListener implements View.OnClickListener {
	
	final RequestMessageActivity owner;
	
	RequestMessageCloseListener(RequestMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.finish();		
	}
}
