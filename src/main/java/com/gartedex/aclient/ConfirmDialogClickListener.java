/*
 * Forwards a dialog button press to its ConfirmDialogOwner as onConfirmed(name), passing the name
 * fixed at construction whichever button was pressed.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

	final ConfirmDialogOwner owner;
	final String name;

	ConfirmDialogClickListener(ConfirmDialogOwner owner , String name) {
		this.owner = owner;
		this.name = name;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.onConfirmed(name);
	}
}
