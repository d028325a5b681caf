/*
 * Handles the exchange screen's main button when the exchange runs inside MainActivity.
 */
package com.gartedex.aclient;

import android.view.View;

class MainButtonListener implements View.OnClickListener {

	final ExchangeTask owner;

	MainButtonListener(ExchangeTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		// In any other context the click does nothing. returnToMain chooses between going back and
		// continuing the exchange.
		if (owner.context instanceof MainActivity) {
			if (owner.returnToMain)
				((MainActivity) owner.context).returnToMain();
			else
				((MainActivity) owner.context).continueExchange();
		}
	}
}
