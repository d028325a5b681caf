/*
 * Handles a pick from a string list dialog opened through PriceTypeClickListener. The dialog
 * closes, the chosen string goes to the activity's current row, and the activity is marked as
 * having pending changes.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Applies the price type chosen from the list to the selected row.
 */
class DiscountChoiceDialogListener implements DialogInterface.OnClickListener {
	final PriceTypeClickListener priceTypeClickListener;
	final ArrayList<String> choices;

	DiscountChoiceDialogListener(PriceTypeClickListener priceTypeClickListener,
			ArrayList<String> choices) {
		this.priceTypeClickListener = priceTypeClickListener;
		this.choices = choices;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		dialog.dismiss();

		// item is an index into choices, so the list must be the one the dialog showed, in the
		// same order.
		ProductChoiceActivity.setPriceType(priceTypeClickListener.activity,
				priceTypeClickListener.activity.currentRow,
				choices.get(item));

		priceTypeClickListener.activity.hasPendingChanges = true;
	}
}
