/*
 * Handles a choice from a list of unit strings: it closes the dialog and loads measure values for
 * the string at the chosen index.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import java.util.ArrayList;

class UnitSelectListener implements DialogInterface.OnClickListener {

	final ProductItemActivity activity;
	final ArrayList items;

	UnitSelectListener(ProductItemActivity act, ArrayList items) {
		this.activity = act;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.loadMeasureValues((String) items.get(which));
	}
}
