package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Applies the discount chosen from the list to the selected item.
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
		// The dialog is dismissed first.
		dialog.dismiss();

		// The index must match the order of the choices the dialog shows.
		priceTypeClickListener.activity.applyDiscount(
				priceTypeClickListener.activity.selectedItem,
				choices.get(item));

		priceTypeClickListener.activity.discountApplied = true;
	}
}
