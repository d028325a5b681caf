/*
 * Handles a choice from a list of measure units: it closes the dialog and asks the product item
 * activity to load the values for the id of the unit at the chosen index, so items must be in the
 * dialog's order.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import com.gartedex.aclient.MeasureUnit;

import java.util.List;

class MeasureSelectListener implements DialogInterface.OnClickListener {
	
	final ProductItemActivity activity;
	final List items;
	
	MeasureSelectListener(ProductItemActivity act, List items) {
		this.activity = act;
		this.items = items;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.loadMeasureValues(((MeasureUnit) items.get(which)).getId());
	}
}
