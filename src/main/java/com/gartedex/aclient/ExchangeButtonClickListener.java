package com.gartedex.aclient;

import android.view.View;

class ExchangeButtonClickListener implements View.OnClickListener {

	final ExchangeActivity owner;
		
	ExchangeButtonClickListener(ExchangeActivity owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Submits the owner's exchange selection on every tap, with no busy check here.
		owner.submitExchange();
	}

}
