/*
 * Closes the main activity when the dialog button this listener is attached to is pressed.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

	final MainActivity owner;
	
	ExitDialogClickListener(MainActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface di, int confirm) {
		owner.finish();
	}
}
