/*
 * Puts the item chosen in a list dialog into the holder's target text field.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

class ArrayPickListener implements DialogInterface.OnClickListener {
	final TemplateChooserClickListener holder;

	ArrayPickListener(TemplateChooserClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// `which` is the index of the clicked row, so it must be a valid index into holder.items.
		holder.target.setText(holder.items[which]);
	}
}
