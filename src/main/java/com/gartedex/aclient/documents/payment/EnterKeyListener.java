/*
 * Consumes only key events that match both the action code and the key code checked here, so those
 * events do not reach the comment field.
 */
package com.gartedex.aclient.documents.payment;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

	@Override
	public boolean onKey(View view, int i, KeyEvent keyevent) {
		return keyevent.getAction() == 0 && i == 66;
	}

	EnterKeyListener(PaymentActivity paymentactivity) {
	}
}
