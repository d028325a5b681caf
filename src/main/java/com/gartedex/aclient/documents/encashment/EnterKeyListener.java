/*
 * Consumes Enter key-down events on the comment field, so the field never handles them; all other
 * keys and actions return false and pass on.
 */
package com.gartedex.aclient.documents.encashment;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
	EnterKeyListener(EncashmentActivity activity) {
		// empty
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction()==KeyEvent.ACTION_DOWN) {
			if(keyCode==KeyEvent.KEYCODE_ENTER) {
				return true;
			}
		}
		return false;
	}
}
